// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a workspace of feature files in a folder (read through OGR).
package com.esri.aims.mtier.model.workspace;

public class ShapeWorkspace extends Workspace {

	private static final long serialVersionUID = 1L;

	private String directory;

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}
}
