/*
 * Serves one map tile. It reads mapId, the x/y/z tile position and optional display bounds, builds
 * the map through MapFactory and lets it process the request. It then applies the bounds and
 * either streams the cached tile or redirects to the tile URL. A given actionName is checked
 * against the XML configuration, and a null action type aborts with a RuntimeException. The id
 * parameter is re-decoded as UTF-8 when its raw bytes pass StringUtil.isValidUtf8. Send failures
 * are logged.
 */
package com.velvalor.qlmap.servlet;

import com.velvalor.qlmap.MapFactory;
import com.velvalor.qlmap.QlMap;
import com.velvalor.qlmap.model.Action;
import com.velvalor.qlmap.utils.CommUtil;
import com.velvalor.qlmap.utils.StringUtil;
import com.velvalor.qlmap.utils.XmlContainer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取地图图片
 */
public class GetMapImage extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	public GetMapImage() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {

		String visLayers = request.getParameter("visLayers");

		String mapId = request.getParameter("mapId");
		String actionName = request.getParameter("actionName");
		String actionType = request.getParameter("actionType");
		String id = request.getParameter("id");
		String showTypeId = request.getParameter("showTypeId");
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

		// Taking the ISO-8859-1 bytes of id gives back the raw request bytes one for one. If they
		// pass isValidUtf8, they are decoded again as UTF-8. For example, "中" sent as UTF-8
		// arrives as three Latin-1 characters, and their bytes E4 B8 AD decode back to "中".
		if (id != null && !id.equals("")) {
			try {
				if (StringUtil.isValidUtf8(id.getBytes("ISO-8859-1"), 10)) {
					id = new String(id.getBytes("ISO-8859-1"), "utf-8");
				}

			} catch (UnsupportedEncodingException e1) {
				logger.error("编码转换失败", e1);
			}
		}

		String layer = request.getParameter("layer");
		String x = request.getParameter("x");
		String y = request.getParameter("y");
		String z = request.getParameter("z");
		// z is the level, y the row and x the column. All three must parse as integers, or
		// parseInt throws before the map is created.
		int level = Integer.parseInt(z);
		int row = Integer.parseInt(y);
		int column = Integer.parseInt(x);
		String imgURL = "";

		String minx = request.getParameter("minx");
		String miny = request.getParameter("miny");
		String maxx = request.getParameter("maxx");
		String maxy = request.getParameter("maxy");

		// 获取对应的地图
		QlMap mMap = MapFactory.newMap(mapId);

		mMap.processRequest(request);// 完成地图的初始化工作

		// Bounds are applied only when all four values are non-empty. They are passed in the order
		// minx, maxx, miny, maxy, not as corner pairs.
		if (minx != null && !minx.equals("") && maxx != null && !maxx.equals("")
				&& miny != null && !miny.equals("") && maxy != null
				&& !maxy.equals("")) {
			// 地图显示边界
			mMap.setMapBound(Double.valueOf(minx), Double.valueOf(maxx),
					Double.valueOf(miny), Double.valueOf(maxy));
		}

		// Cached maps stream the tile data directly to the browser. Otherwise the browser is sent
		// to the URL from getImageURL.
		if (mMap.isCacheEnabled()) {// 是否开启缓存
			String img = mMap.getImageByCache(column, row, level);
			try {
				CommUtil.SendStreamToBrowser(response, img);
			} catch (IOException e) {
				logger.error("获取地图时，发送地图数据流失败",e);
			}
		} else {
			imgURL = mMap.getImageURL(column, row, level);
			try {
				response.sendRedirect(imgURL);
			} catch (IOException e) {
				logger.error("获取地图时，重定向到地图URL失败", e);
			}

		}

	}
}
