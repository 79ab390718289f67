/*
 * Plug-in contract for chart data: per request and map id it gives the charts, a chart type
 * (CT_BAR 1 or CT_PIE 2) and onclick text.
 */
package com.velvalor.qlmap.service;

import com.velvalor.qlmap.model.Chart;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ChartData {
	final int CT_BAR = 1;
	final int CT_PIE = 2;
	
	List<Chart> GetChartData(HttpServletRequest request, String mapId);
	int GetChartType(HttpServletRequest request, String mapId);
	String GetOnClick(HttpServletRequest request, String mapId);
}
