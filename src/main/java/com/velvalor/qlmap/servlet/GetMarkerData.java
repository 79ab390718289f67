/*
 * Builds the marker list of one map layer as an XML <datas> document, with one <data> element per
 * marker or feature. When the action parameter names a configured "marker" action that has an
 * action class, that class is created reflectively as a MarkerInfo to supply markers. In that case
 * the action's managed layer id replaces the layerId parameter. Feature data for the layer, from
 * getxMap and getFDataList, fills in missing marker coordinates and names. Without markers, each
 * feature of the layer becomes a data element with its centre and name.
 */
package com.velvalor.qlmap.servlet;

import com.velvalor.qlmap.QlMap;
import com.velvalor.qlmap.model.Action;
import com.velvalor.qlmap.model.FeatureData;
import com.velvalor.qlmap.model.Marker;
import com.velvalor.qlmap.model.MarkerTypeEnum;
import com.velvalor.qlmap.service.MarkerInfo;
import com.velvalor.qlmap.utils.ProjcsUtil;
import com.velvalor.qlmap.utils.XmlContainer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取标注图层数据
 */
public class GetMarkerData extends GetLayerData {

	private static final long serialVersionUID = 3948640287325809387L;
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * POST requests are handled exactly like GET.
	 */
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		doGet(request, response);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// This content type is replaced by "text/xml" just before the document is written.
		response.setContentType("text/text;charset=UTF-8");
		String layerId = request.getParameter("layerId");
		
		if (layerId != null) {
			layerId = layerId.trim();
		}
		String mapId = request.getParameter("mapId");
		String actionName = request.getParameter("action");
		Action action = null;
		List<Marker> markerList = null;
		if (actionName != null && !actionName.equals("")) {

			XmlContainer xmlc = new XmlContainer();
			 action = xmlc.getMapAction(mapId, actionName);
			// An unknown action ends the request after logging, with nothing written to the body.
			if (action == null) {
				logger.error(mapId + "的地图配置文件里,找不到名为[" + actionName
						+ "]的action");
				return;
			}

		}
		



		// The type is compared case-insensitively, and the branch needs a non-empty action class.
		if ((action != null) && (action.getActionType().equalsIgnoreCase("marker"))
				&& (action.getActionClass() != null)
				&& (!action.getActionClass().equals(""))) {
			
			MarkerInfo markerInfo = null;
			// Any failure is logged and leaves markerInfo null: an unknown class, no usable
			// no-argument constructor, or a class that is not a MarkerInfo. markerList then stays
			// null, and output falls back to the layer's features.
			try {
				markerInfo = (MarkerInfo) Class.forName(
						action.getActionClass()).newInstance();
			} catch (Exception e) {
			
				logger.error("获取标注信息失败",e);
			}

			if (markerInfo != null) {
				markerList = markerInfo.getMarkerInfo(request, mapId);
			}
			// The layer id is taken from the action even when no MarkerInfo could be created.
			layerId=action.getManageLayerId();
		}

		QlMap xmap = getxMap(request, mapId);
		List<FeatureData> fDataList = null;

		if (layerId != null && !layerId.equals("")) {// 图层不为空
			fDataList =xmap.getFDataList(request,layerId);
		}

		
		StringBuilder result = new StringBuilder();
		result.append("<?xml version=\"1.0\" ?>");
		result.append("<datas layerId='" + StringEscapeUtils.escapeXml(layerId) + "'>");
		

		if (markerList != null) {
			
			for (Marker marker : markerList) {
				String cx = marker.getPointX();
				String cy = marker.getPointY();
				String name=marker.getName();
				
				// Marker coordinates are treated as longitude and latitude. When the map's spatial
				// reference is projected (IsProjected() returns 1), they are converted with
				// ProjcsUtil.Lnglat2Proj and written back as decimal strings. Otherwise they are
				// kept as given.
				if ((cx != null) && (!cx.equals(""))
						&& (xmap.getOsr()!= null)) {
					if (xmap.getOsr().IsProjected()==1) {// 地图投影后的坐标
						double[] point = ProjcsUtil.Lnglat2Proj(xmap.getOsr(),
								Double.parseDouble(cx), Double.parseDouble(cy));

						cx = Double.valueOf(point[0]).toString();
						cy = Double.valueOf(point[1]).toString();
					}
				}	
				
				// Matches by marker code. A marker whose code has no feature in the layer is
				// logged and left out of the output.
				if (fDataList!=null) {
					FeatureData fData =getFeatureDataById(fDataList,marker.getCode());
					if (fData==null) {
						logger.error("在ID为["+layerId+"]的图层里，找不到ID为["+marker.getCode()+"]的空间要素");
						continue;
					}
					// Only an empty x triggers the fallback, and then both x and y are taken from
					// the feature's centre.
					if (cx==null||cx.equals("")) {
						cx=fData.getCenterX().toString();
						cy=fData.getCenterY().toString();
					}
					if (name==null||name.equals("")) {
						name=fData.getName();
					}
				}

				// String.valueOf turns a null code into the text "null" before escaping.
				result.append("<data cd=\"" + escapeXml(String.valueOf(marker.getCode())) + "\" x=\""
						+ cx + "\" y=\"" + cy+ "\"");
				

				// A marker without its own type is written with MarkerTypeEnum.icon.
				if (marker.getMarkerType()!=null) {
					result.append(" type='"+marker.getMarkerType() + "'");
				} else {
					result.append(" type='" + MarkerTypeEnum.icon + "'");
				}

				if (marker.getIcon() != null ) {
					result.append(" icon='" + marker.getIcon() + "'");
				}

			
				if (marker.getWidth() != null ) {
					result.append(" width='" + marker.getWidth() + "'");
				}
				if (marker.getHeight() != null ) {
					result.append(" height='" + marker.getHeight() + "'");
				}
				

				result.append(" clickEvent=\""+escapeXml(String.valueOf(marker.getClickEvent()))+"\"");		
				// StringEscapeUtils.escapeXml also escapes quote characters, so these
				// single-quoted attributes stay well formed.
				result.append(" info='" + StringEscapeUtils.escapeXml(marker.getInfo()) + "'");
				result.append(" jsonData='"+StringEscapeUtils.escapeXml(marker.getJsonData())+"'");				
				result.append(" label='" + StringEscapeUtils.escapeXml(marker.getLabel()) + "'");
				result.append(" name=\"" + escapeXml(String.valueOf(name)) + "\"");
				result.append(">");
			
				
				

				result.append("</data>");
			}

		} else if (fDataList != null) {

			for (FeatureData fData : fDataList) {
				result.append("<data cd=\"" + escapeXml(String.valueOf(fData.getCd())) + "\" x=\""
						+ fData.getCenterX() + "\" y=\"" + fData.getCenterY()
						+ "\"");
				result.append(" name=\"" + escapeXml(String.valueOf(fData.getName())) + "\"");
				result.append(">");
				

				result.append("</data>");
			}
		}

	

		
		result.append("</datas>");
		// The guard avoids building the document string when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug(result.toString());
		}
		response.setContentType("text/xml");
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		out.println(result.toString());
		out.flush();
		out.close();

	}

}
