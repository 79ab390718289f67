/*
 * Serves map AJAX requests the same way for GET and POST: the execute parameter picks one of three
 * branches, and the branch's result is written back as one UTF-8 text body. getMarkData echoes the
 * cd parameter with XML special characters escaped. MapIdentify searches every visible layer of a
 * new QlMap inside a box the client sends and returns all hits as a JSON array. getCdData widens a
 * clicked point into a small box through MapIdentify and returns only the first hit as a JSON
 * object.
 */
package com.velvalor.qlmap.servlet;

import com.velvalor.qlmap.MapFactory;
import com.velvalor.qlmap.QlMap;
import com.velvalor.qlmap.model.IdentData;
import com.velvalor.qlmap.model.ShowTypeConfigure;
import com.velvalor.qlmap.utils.XmlContainer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class executeAjax extends HttpServlet {
	private static final long serialVersionUID = 7666336600774754527L;

	/**
	 * Reset from the request's session at the start of each make call.
	 */
	ServletContext application = null;
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.make(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.make(request, response);
	}

	public void make(HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		this.application = request.getSession().getServletContext();
		
		String execute = request.getParameter("execute"); // 处理类型
		String mapId = request.getParameter("mapId");
		
		// Stays empty when a branch finds no hits or execute matches no branch, so the client then
		// receives only a line break from println.
		String sresult ="";
		if (execute.equals("getMarkData")) { // 获取标注图层图形
			String cd = request.getParameter("cd");

			sresult=sresult+escapeXml(cd);
		} else if (execute.equals("MapIdentify")) { // 图形识别
			String minx = request.getParameter("minx");
			String miny = request.getParameter("miny");
			String maxx = request.getParameter("maxx");
			String maxy = request.getParameter("maxy");
			String visLayers = request.getParameter("visLayers");

			QlMap mMap = MapFactory.newMap(mapId);
			// visLayers must be applied before the search because DataSearchAllLayer skips layers
			// that are marked invisible.
			mMap.SetLayersVisible(visLayers);

			List<IdentData> identDataList = mMap.DataSearchAllLayer(minx, maxx,
						miny, maxy);
			if (identDataList.size() > 0) {
				ObjectMapper mapper = new ObjectMapper();
				Writer bWriter = new StringWriter();				
				mapper.writeValue(bWriter, identDataList);
				
				sresult=  bWriter.toString();
			}

		} else if (execute.equals("getCdData")) {
			String x = request.getParameter("x");
			String y = request.getParameter("y");
			String showTypeId = request.getParameter("showTypeId");
			String visLayers = request.getParameter("visLayers");
			String pixelWidth = request.getParameter("pixelWidth");

			// Stays empty when no show type of this map has the given id, which makes MapIdentify
			// fall back to the first visible layer with hits instead of a fixed filter layer.
			String filterLayerId="";
			XmlContainer xc=new XmlContainer();
			List<ShowTypeConfigure> showTypes=xc.getShowTypeConfigure(mapId);
			for(int i=0;i<showTypes.size();i++){
				ShowTypeConfigure st=showTypes.get(i);
				if(st.getId().equals(showTypeId)){
					filterLayerId=st.getFilterAreaLayerId();
					break;
				}
			}
			
			// Integer.valueOf throws NumberFormatException when pixelWidth is missing or is not an
			// integer, and this happens before any search runs.
			List<IdentData> identDataList = MapIdentify(request, mapId,
					visLayers, Integer.valueOf(pixelWidth), x, y,filterLayerId);
			if(identDataList.size() > 0){
				ObjectMapper mapper = new ObjectMapper();
				Writer bWriter = new StringWriter();
				// Only the first hit is serialized; in the DataSearchOnTop case all hits come from
				// the same layer.
				mapper.writeValue(bWriter, identDataList.get(0));
				
				sresult=  bWriter.toString();
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug(sresult);
		}
		// The later setContentType call replaces this one, so the header ends up as
		// text/xml;charset=UTF-8.
		response.setContentType("text/xml");
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/xml;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println(sresult);
		out.flush();
		out.close();
	}

	/**
	 * Escapes the five XML special characters, e.g. a<b&c becomes a&lt;b&amp;c; other characters,
	 * including control characters, pass unchanged.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the map's horizontal extent from the XML configuration, turns three screen pixels into
	 * map units, and searches a square around (x, y). Example: minx 0, maxx 1000 and pixelWidth
	 * 500 give 2 units per pixel and extendSize 6, so x 100, y 200 searches 94..106 by 194..206.
	 * Map ids match regardless of case; if no map matches, both bounds stay 0 and the box shrinks
	 * to the point itself.
	 */
	public List<IdentData> MapIdentify(HttpServletRequest request, String mapId,
			String visLayers, int pixelWidth, String x, String y,String layerId) {
		XmlContainer xc = new XmlContainer();
		Element root = xc.getDocument().getRootElement();
		Element maps = root.elementIterator("maps").next();

		double maxx = 0, minx = 0;
		Iterator<Element> mapIter = maps.elementIterator("map");
		while (mapIter.hasNext()) {
			Element mapm = mapIter.next();
			String mid = mapm.attribute("id").getValue();
			if (mid.equalsIgnoreCase(mapId)) {
				Element options = mapm.elementIterator("options").next();
				maxx = Double.valueOf(options.attribute("maxx").getValue());
				minx = Double.valueOf(options.attribute("minx").getValue());

				break;
			}
		}
		Double extendSize = (maxx - minx) / pixelWidth * 3;

		String idMaxx = String.valueOf(Double.valueOf(x) + extendSize);
		String idMaxy = String.valueOf(Double.valueOf(y) + extendSize);
		String idMinx = String.valueOf(Double.valueOf(x) - extendSize);
		String idMiny = String.valueOf(Double.valueOf(y) - extendSize);

		QlMap mMap = MapFactory.newMap(mapId);
		mMap.SetLayersVisible(visLayers);
		List<IdentData> idDataList = null;
		
		// A null or empty layer id searches the visible layers in order and stops at the first one
		// with hits; otherwise only the given layer is searched.
		if (layerId == null || layerId.equals("")){
			idDataList = mMap.DataSearchOnTop(idMinx, idMaxx,
					idMiny, idMaxy);			
		}
		else{
			idDataList = mMap.DataSearchOnLayer(idMinx, idMaxx,
					idMiny, idMaxy,layerId);				
		}

		return idDataList;
	}
}
