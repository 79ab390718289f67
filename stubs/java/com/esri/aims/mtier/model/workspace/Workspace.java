// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a workspace (a named data source) of a map service.
package com.esri.aims.mtier.model.workspace;

import java.io.Serializable;

public abstract class Workspace implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
