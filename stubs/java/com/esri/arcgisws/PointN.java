// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): a point feature's shape.
package com.esri.arcgisws;

public class PointN extends Geometry {
	private static final long serialVersionUID = 1L;
	private final double x;
	private final double y;

	PointN(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
