// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): how a map is drawn: its
// layers, its map area and its spatial reference.
package com.esri.arcgisws;

import java.io.Serializable;

public class MapDescription implements Serializable {
	private static final long serialVersionUID = 1L;
	private final LayerDescription[] layerDescriptions;
	private final MapArea mapArea;
	private final SpatialReference spatialReference;

	MapDescription(LayerDescription[] layerDescriptions, MapArea mapArea, SpatialReference spatialReference) {
		this.layerDescriptions = layerDescriptions;
		this.mapArea = mapArea;
		this.spatialReference = spatialReference;
	}

	public LayerDescription[] getLayerDescriptions() {
		return layerDescriptions;
	}

	public MapArea getMapArea() {
		return mapArea;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}
}
