// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a dataset (a file of a workspace) that a layer draws.
package com.esri.aims.mtier.model.workspace;

import java.io.Serializable;

public class Dataset implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String workspaceName;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkspaceName() {
		return workspaceName;
	}

	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
