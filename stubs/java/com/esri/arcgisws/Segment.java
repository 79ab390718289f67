// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): a segment of a path. The
// project names it only in code that is never reached, so it has just those members.
package com.esri.arcgisws;

public abstract class Segment {
	public abstract PointN getFromPoint();

	public abstract PointN getToPoint();
}
