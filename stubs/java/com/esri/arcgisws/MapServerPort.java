// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the operations of a map
// service.
package com.esri.arcgisws;

public interface MapServerPort {
	String getDefaultMapName();

	MapServerInfo getServerInfo(String mapName);

	MapImage exportMapImage(MapDescription mapDescription, ImageDescription imageDescription);

	int queryFeatureCount(String mapName, int layerID, QueryFilter queryFilter);

	FIDSet queryFeatureIDs(String mapName, int layerID, QueryFilter queryFilter);

	RecordSet queryFeatureData(String mapName, int layerID, QueryFilter queryFilter);
}
