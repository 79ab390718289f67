// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a map's spatial reference: its projection (null for a geographic one), EPSG code and
// geographic coordinate system.
package com.supermap.services.components.commontypes;

public class PrjCoordSys {
	public Projection projection;
	public int epsgCode;
	public CoordSys coordSystem;
}
