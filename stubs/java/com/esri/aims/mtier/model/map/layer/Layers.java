// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): the layers of a map, bottom first (the last one is drawn on top).
package com.esri.aims.mtier.model.map.layer;

import java.io.Serializable;
import java.util.Vector;

public class Layers implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Vector<Layer> layers = new Vector<Layer>();

	public int getCount() {
		return layers.size();
	}

	public Layer item(int index) {
		return layers.get(index);
	}

	public void add(Layer layer) {
		layers.add(layer);
	}

	public boolean remove(int index) {
		if (index < 0 || index >= layers.size())
			return false;
		layers.remove(index);
		return true;
	}

	public void moveToTop(int index) {
		layers.add(layers.remove(index));
	}

	/** The live collection. */
	public Vector getLayersCollection() {
		return layers;
	}
}
