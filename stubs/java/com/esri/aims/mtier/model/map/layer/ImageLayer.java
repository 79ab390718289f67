// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): an image (raster) layer.
package com.esri.aims.mtier.model.map.layer;

import com.esri.aims.mtier.model.workspace.Dataset;

public class ImageLayer extends Layer {

	private static final long serialVersionUID = 1L;

	private String transColor;

	public ImageLayer(String id, String name, Dataset dataset) {
		super(id, name, dataset);
	}

	public String getType() {
		return "image";
	}

	public void setTransColor(String transColor) {
		this.transColor = transColor;
	}
}
