// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a layer renderer; it holds what the code gives it.
package com.esri.aims.mtier.model.map.layer.renderer;

import java.io.Serializable;

public abstract class Renderer implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract String getType();
}
