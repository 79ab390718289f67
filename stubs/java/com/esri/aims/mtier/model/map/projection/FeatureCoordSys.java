// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): the spatial reference of a service's features, as WKT text or an EPSG id.
package com.esri.aims.mtier.model.map.projection;

import java.io.Serializable;

public class FeatureCoordSys implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final String string;

	public FeatureCoordSys(long id, String string) {
		this.id = id;
		this.string = string;
	}

	public long getID() {
		return id;
	}

	public String getString() {
		return string;
	}
}
