/*
 * Plug-in contract returning values keyed by string for a request and map id.
 */
package com.velvalor.qlmap.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ShadowData {
	Map<String, Double> GetShadowData(HttpServletRequest request, String mapId);
}
