// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws):
// the search order of a spatial query.
package com.esri.arcgisws;

public enum EsriSearchOrder {
	/**
	 * The real enum also offers an attribute search order.
	 */
	esriSearchOrderSpatial
}
