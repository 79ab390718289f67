// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a point in map units.
package com.supermap.services.components.commontypes;

public class Point2D {
	public double x;
	public double y;

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
