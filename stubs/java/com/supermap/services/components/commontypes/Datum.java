// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a geodetic datum.
package com.supermap.services.components.commontypes;

public class Datum {
	public String name;
	public Spheroid spheroid;
}
