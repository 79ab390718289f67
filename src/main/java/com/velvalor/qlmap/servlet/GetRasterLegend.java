/*
 * Returns legend data for dynamic map actions, chosen by the configured action type. "shadow"
 * returns a JSON array of colour ranges, "DynRaster" returns the raw bytes of a colour table file,
 * and "Marker" returns legend HTML from a MarkerInfo. Each branch creates the action's class
 * reflectively by name and wraps a failure in ServletException. Shadow ranges come from the
 * session when present; otherwise getColorTab classes the values that ShadowData returns. With no
 * actionName, actionType stays empty and only an error is logged.
 */
package com.velvalor.qlmap.servlet;

import com.velvalor.qlmap.model.Action;
import com.velvalor.qlmap.model.ColorValueRange;
import com.velvalor.qlmap.service.MarkerInfo;
import com.velvalor.qlmap.service.RasterFile;
import com.velvalor.qlmap.service.ShadowData;
import com.velvalor.qlmap.utils.ColorTable;
import com.velvalor.qlmap.utils.XmlContainer;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动态栅格图，获取栅格图例
 * 
 */
public class GetRasterLegend extends HttpServlet {
	private static final long serialVersionUID = 1L;
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		doGet(request, response);
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {// 获取动态栅格图例
		String mapId = request.getParameter("mapId");
		String actionName = request.getParameter("actionName");

		String actionType = "";
		Action action = null;
		if (actionName != null && !actionName.equals("")) {

			XmlContainer xmlc = new XmlContainer();
			action = xmlc.getMapAction(mapId, actionName);
			if (action.getActionType() == null)
				throw new RuntimeException(mapId + "的地图配置文件里,找不到名为[" + actionName + "]的action");
			actionType = action.getActionType();

		}
		// 获取阴影图
		if (actionType.equalsIgnoreCase("shadow")) {
			// 从Session取颜色表
			@SuppressWarnings("unchecked")
			List<ColorValueRange> colorVRList = (List<ColorValueRange>) request
					.getSession().getAttribute(
							mapId + "-" + actionName
									+ "-shadowColorRange");
			// A list built here is not put into the session, so it is computed again on each
			// request until the session holds one.
			if (colorVRList == null) {// 生成颜色表
				ShadowData shadowData = null;
				try {
					shadowData = (ShadowData) Class.forName(
							action.getActionClass()).newInstance();
				} catch (Exception e) {
					throw new ServletException("创建actionClass实例失败["
							+ action.getActionClass() + "]", e);
				}
				Map<String, Double> valueMap = shadowData.GetShadowData(request, mapId);
				colorVRList = getColorTab(valueMap);
			}
			StringBuffer jsonClrTab = new StringBuffer();
			jsonClrTab.append("[");
			// NumberFormat.getInstance follows the JVM default locale for grouping and decimal
			// marks. For example, 1234.567 becomes "1,234.57" in an English locale.
			NumberFormat nbf = NumberFormat.getInstance();
			nbf.setMaximumFractionDigits(2); // 保留的小数位数
			for (int i = 0; i < colorVRList.size(); i++) {
				ColorValueRange colorVR = colorVRList.get(i);
				Color color = colorVR.getColor();
				jsonClrTab.append("{\"color\":\"" + ColorTable.Color2String(color) + "\"");
				jsonClrTab.append(",\"minVal\":\"" + nbf.format(colorVR.getMinValue()) + "\"");
				jsonClrTab.append(",\"maxVal\":\"" + nbf.format(colorVR.getMaxValue()) + "\"}");
				// A comma is added after every entry except the last, keeping the array valid
				// JSON.
				if ((i + 1) != colorVRList.size()) {
					jsonClrTab.append(",");
				}

			}
			jsonClrTab.append("]");
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/text;charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.println(jsonClrTab.toString());

			out.flush();
			out.close();

		} else if (actionType.equalsIgnoreCase("DynRaster")) {// 动态栅格文件

			RasterFile rasterFile = null;
			try {
				rasterFile = (RasterFile) Class.forName(
						action.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new ServletException("创建actionClass实例失败["
						+ action.getActionClass() + "]", e);
			}
			String rasterClrTabFile = rasterFile.GetRasterColorTabFilePath(
					request, mapId);

			if (rasterClrTabFile != null && !rasterClrTabFile.equals("")) {
				File file = new File(rasterClrTabFile);
				if (file.exists()) {
					// The file length is cast to int, and the whole file is read into one array.
					byte[] bytes = new byte[(int) file.length()];
					try (FileInputStream fileStream = new FileInputStream(file)) {
						fileStream.read(bytes, 0, (int) file.length());
					}
					response.setContentType("text/text;charset=UTF-8");
					response.getOutputStream().write(bytes);
				} else {
					// A missing file is reported on standard output, and the response body stays
					// empty.
					System.out.println("找不到颜色表文件:" + rasterClrTabFile);
				}
			}
		} else if (actionType.equalsIgnoreCase("Marker")) {
			MarkerInfo markerInfo = null;
			try {
				markerInfo = (MarkerInfo) Class.forName(
						action.getActionClass()).newInstance();
			} catch (Exception e) {
				throw new ServletException("创建actionClass实例失败["
						+ action.getActionClass() + "]", e);
			}

			String legendHtml = markerInfo.getMarkerLegend(request, mapId);
			// A null or empty legend leaves the response body empty.
			if (legendHtml != null && !legendHtml.equals("")) {
				response.setCharacterEncoding("utf-8");
				response.setContentType("text/text;charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.println(legendHtml);
				out.flush();
				out.close();
			}
		} else {
			logger.error("没有指定地图actionType，无法生图例");
		}

	}

	/**
	 * 把value值按调色板分级，生成颜色表
	 */
	List<ColorValueRange> getColorTab(Map<String, Double> values) {
		// Collections.max and min throw NoSuchElementException on an empty map. Since vMax and
		// vMin are the actual extremes, the value > vMax and value < vMin branches never match.
		Double vMax = Collections.max(values.values());
		Double vMin = Collections.min(values.values());
		// 颜色表
		List<ColorValueRange> colorVRangeList = new ArrayList<ColorValueRange>();
		Color[] colorPalette = ColorTable.getColorTab();
		Map<Color, Double> colorMinVal = new HashMap<Color, Double>();
		Map<Color, Double> colorMaxVal = new HashMap<Color, Double>();
		for (String key : values.keySet()) {
			Double value = values.get(key);
			int cls = 0;
			if (value > vMax) {
				cls = colorPalette.length - 1;
			} else if (value < vMin) {
				cls = 0;
			} else {
				// The index scales linearly onto the palette. For example, with 5 colours and
				// values from 0 to 100, value 60 gives round(60*4/100) = round(2.4) = 2. When all
				// values are equal, 0.0/0.0 is NaN and Math.round(NaN) is 0, so every value lands
				// in class 0.
				cls = (int) Math.round((value - vMin) * (colorPalette.length - 1) / (vMax - vMin));
			}
			// Each palette colour keeps the smallest and largest value that fell into it, and
			// colours that receive no value get no range.
			Double min = colorMinVal.get(colorPalette[cls]);
			if (min == null || min > value) {
				colorMinVal.put(colorPalette[cls], value);
			}
			Double max = colorMaxVal.get(colorPalette[cls]);
			if (max == null || max < value) {
				colorMaxVal.put(colorPalette[cls], value);
			}
		}

		for (Color color : colorMinVal.keySet()) {
			// The constructor takes the maximum before the minimum.
			ColorValueRange colorVRange = new ColorValueRange(color,
					colorMaxVal.get(color), colorMinVal.get(color));
			colorVRangeList.add(colorVRange);
		}
		// HashMap key order is arbitrary, so the list is sorted with ColorValueRange.comparator
		// before it is returned.
		Collections.sort(colorVRangeList, ColorValueRange.comparator());

		return colorVRangeList;
	}

}
