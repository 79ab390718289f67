/*
 * Answers a chart request with XML: it looks up the named action in the map's configuration,
 * creates its ChartData class and reads the charts, chart type and onclick text from it. Charts
 * lacking coordinates take the center of the matching feature in the action's layer, longitude and
 * latitude are projected when the map is, and charts without colors share a random palette. Each
 * chart becomes a <data> element with one <param> per value inside <datas>.
 */
package com.velvalor.qlmap.servlet;

import com.velvalor.qlmap.MapFactory;
import com.velvalor.qlmap.QlMap;
import com.velvalor.qlmap.model.Action;
import com.velvalor.qlmap.model.Chart;
import com.velvalor.qlmap.model.FeatureData;
import com.velvalor.qlmap.service.ChartData;
import com.velvalor.qlmap.utils.CommUtil;
import com.velvalor.qlmap.utils.ProjcsUtil;
import com.velvalor.qlmap.utils.XmlContainer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetChartData extends GetLayerData {
	private static final long serialVersionUID = 1L;
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
	public GetChartData() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		try {
			make(request, response);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			make(request, response);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * mapId must be present, since it is trimmed before any check, and it is lowercased before the
	 * lookup; any exception goes back to doGet or doPost, which rethrow it wrapped in
	 * RuntimeException.
	 */
	public void make(HttpServletRequest request, HttpServletResponse response) throws IOException, Exception{
		String mapId=request.getParameter("mapId").trim().toLowerCase();//获取显示区域mapid
		String actionName=request.getParameter("action");//根据的action.这个可能为null
		
		//根据mapId和action名称,获取配置文件中的action
		XmlContainer xmlc=new XmlContainer();
		Action action=xmlc.getMapAction(mapId,actionName);
		// With no matching action the method returns before writing, so the client gets an empty
		// body.
		if(action==null){
			logger.error(mapId+ "的地图配置文件里,找不到名为["+actionName+"]的action");
			return;
		}

		String layerId=action.getManageLayerId();

		// The action class is loaded by name and must implement ChartData with a public
		// no-argument constructor; a new instance serves each request.
		ChartData chartData=(ChartData)Class.forName(action.getActionClass()).newInstance();
		List<Chart> gisDataList = chartData.GetChartData(request, mapId);
		String onclick=chartData.GetOnClick(request, mapId);
		if(onclick==null)onclick="";
		int chartType=chartData.GetChartType(request, mapId);
		
		QlMap xmap = MapFactory.newMap(mapId);

		List<FeatureData> fDataList=null;
		if(layerId!=null)
			fDataList = xmap.getFDataList(request,layerId);
		
		// An empty chart list also writes no response body.
		if(gisDataList.size()>0){
			String sresult="";
			List<String> colorTab=new ArrayList<String>();
			// Fifteen random colors are made up front; this one list is padded to the value count
			// of any chart that needs more and shared by every chart without colors, e.g. 18
			// values add three colors, and later charts see all 18.
			for(int i=0;i<15;i++){
				String color=this.getRndColor();
				colorTab.add(color);
			}
			
			for(int i=0;i<gisDataList.size();i++){
				Chart gisData=gisDataList.get(i);
				String cx=gisData.getX();
				String cy=gisData.getY();
				String name=gisData.getName();
				
				// Chart coordinates are read as longitude and latitude and converted only when the
				// map's spatial reference reports projected (IsProjected() == 1); cy must then
				// parse as a number too.
				if(cx!=null && !cx.equals("") && xmap.getOsr()!=null && xmap.getOsr().IsProjected()==1){
					double[] point=ProjcsUtil.Lnglat2Proj(xmap.getOsr(), Double.parseDouble(cx),Double.parseDouble(cy));
					cx=Double.valueOf(point[0]).toString();
					cy=Double.valueOf(point[1]).toString();
				}
				
				if(fDataList!=null){
					
					FeatureData fData=this.getFeatureDataById(fDataList, gisData.getCD());
					
						if(fData!=null){
							
							if(cx==null || cx.equals("")) {
								cx=fData.getCenterX().toString();
								cy=fData.getCenterY().toString();
							}
							if(name==null || name.equals("")) name=fData.getName();
							
							if(cx==null || cx.equals("")){
								//没有匹配坐标,找不到需要画统计图的点
								gisDataList.remove(i);
								// Removing at i shifts the next chart into slot i, so i steps back
								// to visit it on the next pass; removed charts are left out of the
								// count and max.
								i--;
								continue;
							}
						}
				}
				
				if(gisData.getColors()==null){
					while(colorTab.size()<gisData.getValues().size())
						colorTab.add(this.getRndColor());
					gisData.setColors(colorTab);
				}
				sresult+="<data cd=\""+escapeXml(String.valueOf(gisData.getCD()))+"\" name=\""+escapeXml(String.valueOf(name))+"\" xx=\""+cx+"\" yy=\""+cy+"\">";
				for(int j=0;j<gisData.getValues().size();j++){
					String color=gisData.getColors().get(j);
					sresult+="<param desc=\""+ gisData.getNames().get(j) +"\" value=\""+gisData.getValues().get(j).toString()+"\" color=\""+ color;
					if(gisData.getUnits()!=null)
						sresult+="\" unit=\""+gisData.getUnits().get(j);
					sresult+="\" />";
				}
				sresult+="</data>";
			}
			// The header is built after the loop because the count and maximum are known only once
			// charts are removed, and it is then put in front.
			double maxvalue=CommUtil.getMaxValue(gisDataList);
			sresult="<datas count=\""+gisDataList.size()+"\" max=\""+String.valueOf(maxvalue)+"\" type=\""+String.valueOf(chartType)+"\" onclick=\""+onclick+"\">"+sresult;
			
			sresult+="</datas>";
			
			if(logger.isDebugEnabled()){
				logger.debug(sresult);
			}
			
			response.setContentType("text/xml");
	        response.setCharacterEncoding("utf-8");
	                
			response.setContentType("text/xml;charset=UTF-8");
	        PrintWriter out=response.getWriter();
	        out.println(sresult);
	
	        out.flush();
	        out.close();
		}
	}
	
	/**
	 * Builds a color such as #2d0a7f from three random parts; each is |k % 255|, so it lies from 0
	 * to 254, e.g. k = -300 gives 45, written as 2d.
	 */
	private String getRndColor(){
		StringBuffer color=new StringBuffer();
		color.append("#");
		Random random=new Random();
		int k,j;
		k=random.nextInt();
		j=Math.abs(k%255);
		color.append(String.format("%02x", j));
		k=random.nextInt();
		j=Math.abs(k%255);
		color.append(String.format("%02x", j));
		k=random.nextInt();
		j=Math.abs(k%255);
		color.append(String.format("%02x", j));
		return color.toString();
	}

	public void init() throws ServletException {
		
	}
}
