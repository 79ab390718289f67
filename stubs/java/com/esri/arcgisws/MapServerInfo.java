// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): what a map service says
// about one of its maps: its layers and the description it is drawn with by default.
package com.esri.arcgisws;

import java.io.Serializable;

public class MapServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final MapLayerInfo[] mapLayerInfos;
	private final MapDescription defaultMapDescription;

	MapServerInfo(MapLayerInfo[] mapLayerInfos, MapDescription defaultMapDescription) {
		this.mapLayerInfos = mapLayerInfos;
		this.defaultMapDescription = defaultMapDescription;
	}

	public MapLayerInfo[] getMapLayerInfos() {
		return mapLayerInfos;
	}

	public MapDescription getDefaultMapDescription() {
		return defaultMapDescription;
	}
}
