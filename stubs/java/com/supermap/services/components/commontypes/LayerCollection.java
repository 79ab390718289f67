// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// an ordered list of layers.
package com.supermap.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

public class LayerCollection {
	private final List<Layer> layers;

	public LayerCollection(List<Layer> layers) {
		this.layers = new ArrayList<Layer>(layers);
	}

	public int size() {
		return layers.size();
	}

	public Layer get(int index) {
		return layers.get(index);
	}

	/** Position of the layer of that name, or -1. */
	public int indexOf(String name) {
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Moves the layer at from to position to, shifting those between. */
	public void move(int from, int to) {
		layers.add(to, layers.remove(from));
	}
}
