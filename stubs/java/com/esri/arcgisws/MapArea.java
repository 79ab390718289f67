// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the area of a map to draw.
package com.esri.arcgisws;

import java.io.Serializable;

public class MapArea implements Serializable {
	private static final long serialVersionUID = 1L;
	EnvelopeN extent;

	MapArea(EnvelopeN extent) {
		this.extent = extent;
	}

	public void setExtent(EnvelopeN extent) {
		this.extent = extent;
	}
}
