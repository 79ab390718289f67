// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a renderer made of several renderers, drawn in turn.
package com.esri.aims.mtier.model.map.layer.renderer;

import java.util.ArrayList;
import java.util.List;

public class GroupRenderer extends Renderer {

	private static final long serialVersionUID = 1L;

	private final List<Renderer> renderers = new ArrayList<Renderer>();

	public String getType() {
		return "GroupRenderer";
	}

	public void addRenderer(Renderer renderer) {
		renderers.add(renderer);
	}
}
