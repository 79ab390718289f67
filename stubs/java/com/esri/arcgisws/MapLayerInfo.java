// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): what a map service says
// about one of its layers.
package com.esri.arcgisws;

import java.io.Serializable;

public class MapLayerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int layerID;

	MapLayerInfo(int layerID) {
		this.layerID = layerID;
	}

	public int getLayerID() {
		return layerID;
	}
}
