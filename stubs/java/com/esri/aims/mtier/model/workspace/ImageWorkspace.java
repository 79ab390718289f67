// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a workspace of image (raster) files in a folder (opened through GDAL).
package com.esri.aims.mtier.model.workspace;

public class ImageWorkspace extends Workspace {

	private static final long serialVersionUID = 1L;

	private String directory;

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}
}
