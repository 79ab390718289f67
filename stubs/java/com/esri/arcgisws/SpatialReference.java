// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the spatial reference of a
// map, as WKT.
package com.esri.arcgisws;

import java.io.Serializable;

public class SpatialReference implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String wkt;

	SpatialReference(String wkt) {
		this.wkt = wkt;
	}

	public String getWKT() {
		return wkt;
	}
}
