// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a renderer drawing the features whose lookup field has given values with given symbols.
package com.esri.aims.mtier.model.map.layer.renderer;

import java.util.ArrayList;
import java.util.List;

public class ValueMapRenderer extends Renderer {

	private static final long serialVersionUID = 1L;

	private String lookupField;
	private final List<Exact> objects = new ArrayList<Exact>();

	public String getType() {
		return "ValueMap";
	}

	public void setLookupField(String lookupField) {
		this.lookupField = lookupField;
	}

	public void addObject(Exact exact) {
		objects.add(exact);
	}

	public int count() {
		return objects.size();
	}

	public Exact getObject(int index) {
		return objects.get(index);
	}

	public void clear() {
		objects.clear();
	}
}
