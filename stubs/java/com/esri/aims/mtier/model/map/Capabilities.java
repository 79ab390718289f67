// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): what kind of server a service runs on ("imageserver" for AXL services).
package com.esri.aims.mtier.model.map;

import java.io.Serializable;

public class Capabilities implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String serverType;

	Capabilities(String serverType) {
		this.serverType = serverType;
	}

	public String getServerType() {
		return serverType;
	}
}
