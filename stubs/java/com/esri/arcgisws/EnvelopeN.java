// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): an envelope (box), as the
// caller sets it (map area, filter box) or as the service reports a feature's extent.
package com.esri.arcgisws;

public class EnvelopeN extends Geometry {
	private static final long serialVersionUID = 1L;
	double xMin;
	double yMin;
	double xMax;
	double yMax;

	public double getXMin() {
		return xMin;
	}

	public void setXMin(double xMin) {
		this.xMin = xMin;
	}

	public double getYMin() {
		return yMin;
	}

	public void setYMin(double yMin) {
		this.yMin = yMin;
	}

	public double getXMax() {
		return xMax;
	}

	public void setXMax(double xMax) {
		this.xMax = xMax;
	}

	public double getYMax() {
		return yMax;
	}

	public void setYMax(double yMax) {
		this.yMax = yMax;
	}
}
