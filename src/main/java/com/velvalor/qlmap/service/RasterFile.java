/*
 * Plug-in contract giving a raster file path and its color table path.
 */
package com.velvalor.qlmap.service;

import javax.servlet.http.HttpServletRequest;

public interface RasterFile {
	String GetRasterFilePath(HttpServletRequest request, String mapId) ;
	String GetRasterColorTabFilePath(HttpServletRequest request, String mapId) ;
}
