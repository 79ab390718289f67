/*
 * Returns the client configuration for one map as an XML document, and GET and POST both go to
 * getConfigXml. That method wraps the map's element from the XML configuration, the toolbar
 * element and the mapDivProperty element in a <config> root and writes the result as UTF-8. When
 * the map has a spatial reference, its Proj4 text is first written into the map element's projcs
 * child. Any exception is logged and leaves the response unfinished.
 */
package com.velvalor.qlmap.servlet;

import com.velvalor.qlmap.MapFactory;
import com.velvalor.qlmap.QlMap;
import com.velvalor.qlmap.utils.XmlContainer;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetMapConfig extends HttpServlet {
	private static final long serialVersionUID = -7347321336882742789L;
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		try {
			getConfigXml(request, response);
		} catch (Exception e) {			
			logger.error("获取地图配置出错",e);

		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		try {
			getConfigXml(request, response);
		} catch (Exception e) {
			logger.error("获取地图配置出错",e);
		}

	}

	/**
	 * The document is built as text, so the XML declaration and the <config> and <maps> tags are
	 * appended by hand around the asXML output of each element.
	 */
	private void getConfigXml(HttpServletRequest request,HttpServletResponse response)
			throws IOException {
		String mapId = request.getParameter("mapId");
		QlMap mMap = MapFactory.newMap(mapId);
		StringBuilder configXml = new StringBuilder();

		configXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		configXml.append("<config>");
		
		XmlContainer xmlc=new XmlContainer();		
		Element map =xmlc.getMapElement(mapId);	
		
		// If mapId has no map element, the <maps> section is left out but the toolbar and div
		// settings are still sent.
		if (map != null) {
			
			if (mMap.getOsr() != null) {
				Element projcsElm = map.element("projcs");
				// The projcs element is created if it is absent, then its text is replaced on
				// every request. This edits the element returned by getMapElement in place.
				if (projcsElm == null) {
					projcsElm = map.addElement("projcs");
				}
				projcsElm.setText(mMap.getOsr().ExportToProj4());
			}


			configXml.append("<maps>");
			configXml.append(map.asXML());
			configXml.append("</maps>");
		}
		
		Element root =xmlc.getDocument().getRootElement();
		// 工具栏
		Element toolbarElm = root.elementIterator("toolbar").next();
		configXml.append(toolbarElm.asXML());
		// 地图显示值面板div
		Element divElm = root.elementIterator("mapDivProperty").next();
		configXml.append(divElm.asXML());
		configXml.append("</config>");
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		out.println(configXml.toString());
		out.flush();
		out.close();
	}

}
