// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): a polygon feature's shape,
// carrying the extent the service computed for it.
package com.esri.arcgisws;

public class PolygonN extends Geometry {
	private static final long serialVersionUID = 1L;
	private final EnvelopeN extent;

	PolygonN(EnvelopeN extent) {
		this.extent = extent;
	}

	public EnvelopeN getExtent() {
		return extent;
	}
}
