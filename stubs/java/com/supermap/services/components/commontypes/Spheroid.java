// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// an ellipsoid: semi-major axis and flattening.
package com.supermap.services.components.commontypes;

public class Spheroid {
	public String name;
	public double axis;
	public double flatten;
}
