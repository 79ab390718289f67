/*
 * Returns the layers of a map, optionally narrowed by showTypeId, as a JSON array. Each layer that
 * is not dynamic and that the map reports as absent is marked hidden with an empty level range
 * before the list is serialized by hand.
 */
package com.velvalor.qlmap.servlet;

import com.velvalor.qlmap.MapFactory;
import com.velvalor.qlmap.MapUtil;
import com.velvalor.qlmap.QlMap;
import com.velvalor.qlmap.model.LayerData;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLayerList extends HttpServlet {
	private static final long serialVersionUID = 3266519978075450265L;
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/text;charset=UTF-8");
		String mapId=request.getParameter("mapId");   
		String showTypeId=request.getParameter("showTypeId");
		
		String result=null;
		// The layer list must not be null, since its size is read right away.
		List<LayerData> layerDataLst = MapUtil.getAllLayersByMapId(mapId,showTypeId);
		QlMap map = MapFactory.newMap(mapId);
		for(int i=0;i<layerDataLst.size();i++){
			LayerData layerData = layerDataLst.get(i);
			if(!layerData.isDynamicLayer()
			&& !map.checkLayerInMap(layerData.getId())){
				layerData.setVisible(false);
				// A minimum of 9999 above a maximum of -1 leaves no level between them.
				layerData.setLimitMaxLevel(-1);
				layerData.setLimitMinLevel(9999);
			}
		}
		
		result=parseLayDat2Json(layerDataLst);
		PrintWriter out = response.getWriter();   
        out.println(result);  
        out.flush();  
        out.close();   
	}
	
	/**
	 * Renders each layer as a checked checkbox row in an HTML table, with the layer name as both
	 * value and label.
	 */
	private String parseLayDat2Html(List<LayerData> layerDataList){
		StringBuffer  sb = new StringBuffer();
		sb.append("<table>");
		if(layerDataList != null){
			for(int i=0;i<layerDataList.size();i++){
				LayerData ld = layerDataList.get(i);
				sb.append("<tr><td width='2' ><input type='checkbox' name='checkbox' value='"+ld.getName()
							+"' checked='checked'></td><td ><font size='2' color='#3399FF'>"+ld.getName()+"</font></td></tr>");
					
			}
		}
		sb.append("</table>");
		return sb.toString();
	}
	
	/**
	 * Writes ids, names, types and level limits as quoted strings and the two flags as 1 or 0; a
	 * null list gives [].
	 */
	private String parseLayDat2Json(List<LayerData> layerDataList){
		StringBuffer  sb = new StringBuffer();
		sb.append("[");
		if(layerDataList != null){
			for(int i=0;i<layerDataList.size();i++){
				LayerData ld = layerDataList.get(i);
				sb.append("{");
				sb.append("\"id\":\"" + ld.getId()).append("\",");
				sb.append("\"name\":\""+ld.getName()).append("\",");
				sb.append("\"type\":\""+ld.getType()).append("\",");
				sb.append("\"limitMinLevel\":\""+ld.getLimitMinLevel()).append("\",");
				sb.append("\"limitMaxLevel\":\""+ld.getLimitMaxLevel()).append("\",");
				sb.append("\"visible\":"+(ld.isVisible()?"1":"0")).append(",");
				sb.append("\"dynamicLayer\":"+(ld.isDynamicLayer()?"1":"0")).append("}");
				// A comma follows every entry but the last, so two layers give [{...},{...}].
				if(i+1 != layerDataList.size()){
					sb.append(",");
				}
			}
		}	
		sb.append("]");
		
		return sb.toString();
	}
	
}
