/*
 * Serves the map legend for one zoom level. It reads mapId, actionName and z from the request,
 * builds the map through MapFactory and hands it the request. It then either streams a cached
 * legend to the browser or redirects the browser to the legend URL that the map reports. When
 * actionName is given, the action is looked up in the XML configuration first, and a null action
 * type aborts the request with a RuntimeException. IO failures while sending are logged and not
 * rethrown.
 */
package com.velvalor.qlmap.servlet;

import com.velvalor.qlmap.MapFactory;
import com.velvalor.qlmap.QlMap;
import com.velvalor.qlmap.model.Action;
import com.velvalor.qlmap.utils.CommUtil;
import com.velvalor.qlmap.utils.XmlContainer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取地图图例
 */
public class GetLegend extends HttpServlet {

	private static final long serialVersionUID = 1L;
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {// 获取图例
		String mapId = request.getParameter("mapId");
		String actionName = request.getParameter("actionName");
		String actionType = request.getParameter("actionType");
		String z = request.getParameter("z");
		// z is required. A missing or non-numeric value makes parseInt throw before any map is
		// built.
		int level=Integer.parseInt(z);
		

		String mapActionType = "";
		Action mapAction = null;
		if (actionName != null && !actionName.equals("")) {

			XmlContainer xmlc = new XmlContainer();
			mapAction = xmlc.getMapAction(mapId, actionName);
			if (mapAction.getActionType() == null)
				throw new RuntimeException(mapId + "的地图配置文件里,找不到名为[" + actionName + "]的action");
			mapActionType = mapAction.getActionType();

		}

		if (actionType == null) {
			actionType = "";
		}
		String legendurl = "";
		QlMap mMap = MapFactory.newMap(mapId);
		// Runs before isCacheEnabled and the legend calls, so those calls see the map after it has
		// handled this request.
		mMap.processRequest(request);
		
		// With caching on, the value from getLegendByCache goes to CommUtil.SendStreamToBrowser to
		// be written into the response. Otherwise the client is redirected to the address from
		// getLegendURL.
		if (mMap.isCacheEnabled()) {// 是否开启缓存		
			legendurl=mMap.getLegendByCache(level);
			try {
				CommUtil.SendStreamToBrowser(response, legendurl);
			} catch (IOException e) {
				logger.error("获取地图图例失败#1",e);
			}
		} else {
			legendurl = mMap.getLegendURL(level);
			try {
				response.sendRedirect(legendurl);
			} catch (IOException e) {
				logger.error("获取地图图例失败#2",e);
			}
		}

	}

}
