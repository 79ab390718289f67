// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a map's drawing parameters: its layers, spatial reference and picture settings.
package com.supermap.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

public class MapParameter {
	public boolean antialias;
	public List<Layer> layers;
	public ReturnType returnType;
	public boolean cacheEnabled;
	public Rectangle viewer;
	public PrjCoordSys prjCoordSys;

	public MapParameter() {
	}

	/** A copy whose layers (order, visibility) can be changed without touching the original. */
	public MapParameter(MapParameter other) {
		this.antialias = other.antialias;
		this.layers = copy(other.layers);
		this.returnType = other.returnType;
		this.cacheEnabled = other.cacheEnabled;
		this.viewer = other.viewer;
		this.prjCoordSys = other.prjCoordSys;
	}

	private static List<Layer> copy(List<Layer> layers) {
		if (layers == null) {
			return null;
		}
		List<Layer> copies = new ArrayList<Layer>();
		for (Layer layer : layers) {
			Layer c = new Layer();
			c.name = layer.name;
			c.visible = layer.visible;
			if (layer.subLayers != null) {
				List<Layer> subs = new ArrayList<Layer>();
				for (int i = 0; i < layer.subLayers.size(); i++) {
					subs.add(layer.subLayers.get(i));
				}
				c.subLayers = new LayerCollection(copy(subs));
			}
			copies.add(c);
		}
		return copies;
	}
}
