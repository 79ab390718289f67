/*
 * Lists the features of one layer as XML: for the request's mapId and layerId it asks the map for
 * its feature data and writes a <datas> element with one <data> per feature giving cd, center x,
 * center y and name. It also holds helpers used by the chart servlet that extends it: an XML
 * escaper and a feature lookup by cd.
 */
package com.velvalor.qlmap.servlet;

import com.velvalor.qlmap.MapFactory;
import com.velvalor.qlmap.QlMap;
import com.velvalor.qlmap.model.Action;
import com.velvalor.qlmap.model.FeatureData;
import com.velvalor.qlmap.utils.XmlContainer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLayerData extends HttpServlet {

	private static final long serialVersionUID = 39737608205419058L;
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
	protected QlMap getxMap(HttpServletRequest request, String mapId){
		QlMap mMap = MapFactory.newMap(mapId);
		return mMap;
	}
	
	/**
	 * Replaces the five XML special characters with entities, e.g. a<b& becomes a&lt;b&amp;; s
	 * must not be null, so callers pass String.valueOf(...).
	 */
	protected static String escapeXml(String s){
		StringBuilder sb=new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns the first feature whose cd equals id by linear search, or null if none; every
	 * feature needs a non-null cd.
	 */
	protected FeatureData getFeatureDataById(List<FeatureData> fDataList,String id){
		for(FeatureData fData:fDataList){
			if(fData.getCd().equals(id))
				return fData;
		}
		return null;
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The encoding must be set before doGet reads any parameter, or it has no effect on them.
		request.setCharacterEncoding("UTF-8");
		doGet(request, response);
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException{
		String layerId=request.getParameter("layerId");
		if(layerId!=null) layerId=layerId.trim();
		String mapId=request.getParameter("mapId");
		String actionName=request.getParameter("action");
		Action action=null;
		// An action is looked up only when one is named; a named action that is missing ends the
		// request with an empty body.
		if(actionName!=null && !actionName.equals("")){
			// 根据mapId和action名称,获取配置文件中的action
			XmlContainer xmlc = new XmlContainer();
			action = xmlc.getMapAction(mapId, actionName);
			if (action == null) {
				logger.error(mapId + "的地图配置文件里,找不到名为[" + actionName + "]的action");
				return;
			}
		}
		
		QlMap xmap=getxMap(request, mapId);
		
		List<FeatureData> fDataList=null;
		if(layerId!=null)
			fDataList = xmap.getFDataList(request,layerId);
		
		StringBuilder result=new StringBuilder();
		result.append("<?xml version=\"1.0\" ?>");
		// With no layerId the reply is an empty <datas layerId='null'>, since String.valueOf turns
		// null into that text.
		result.append("<datas layerId='" + escapeXml(String.valueOf(layerId)) + "'>");
		
		if(fDataList!=null){
			for(FeatureData fData:fDataList){
				result.append("<data cd=\""+escapeXml(String.valueOf(fData.getCd()))+"\" x=\""+fData.getCenterX()+"\" y=\""+fData.getCenterY()+"\"");
				result.append(" name=\"").append(escapeXml(String.valueOf(fData.getName()))).append("\"");
				result.append(">");
				
				result.append("</data>");
			}
		}
		result.append("</datas>");
		if(logger.isDebugEnabled()){
			logger.debug(result.toString());
		}
		response.setContentType("text/xml");
		response.setCharacterEncoding("utf-8");
		
		PrintWriter out=response.getWriter();
		out.println(result.toString());
		
		out.flush();
		out.close();
	}
}
