/*
 * Plug-in contract returning the markers and a legend string for a request and map id.
 */
package com.velvalor.qlmap.service;

import com.velvalor.qlmap.model.Marker;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface MarkerInfo {
	List<Marker> getMarkerInfo(HttpServletRequest request, String mapId);
	String getMarkerLegend(HttpServletRequest request, String mapId);
}
