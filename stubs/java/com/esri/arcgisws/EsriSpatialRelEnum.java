// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws):
// the spatial relation of a spatial query (envelope intersection).
package com.esri.arcgisws;

public enum EsriSpatialRelEnum {
	/**
	 * Only intersection here; the real enum also names contains, within and others.
	 */
	esriSpatialRelIntersects
}
