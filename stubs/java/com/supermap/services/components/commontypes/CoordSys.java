// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a geographic coordinate system.
package com.supermap.services.components.commontypes;

public class CoordSys {
	public String name;
	public Datum datum;
	public PrimeMeridian primeMeridian;
	public Unit unit;
}
