// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a drawing symbol.
package com.esri.aims.mtier.model.map.layer.renderer.symbol;

import java.io.Serializable;

public abstract class Symbol implements Serializable {

	private static final long serialVersionUID = 1L;
}
