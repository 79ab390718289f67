// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a prime meridian and its longitude.
package com.supermap.services.components.commontypes;

public class PrimeMeridian {
	public String name;
	public double longitudeValue;
}
