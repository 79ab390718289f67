// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): one identify hit. The
// project names it only in code that is never reached, so it has just those members.
package com.esri.arcgisws;

public abstract class MapServerIdentifyResult {
	public abstract int getLayerID();

	public abstract PropertySet getProperties();

	public abstract Geometry getShape();
}
