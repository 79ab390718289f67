// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a virtual server (the spatial server that runs services).
package com.esri.aims.mtier.model.admin;

public class VirtualServer {

	private final String name;
	private final String type;
	private final String version;

	VirtualServer(String name, String type, String version) {
		this.name = name;
		this.type = type;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}
}
