// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): one value of a value-map renderer and the symbol it is drawn with.
package com.esri.aims.mtier.model.map.layer.renderer;

import com.esri.aims.mtier.model.map.layer.renderer.symbol.Symbol;

import java.io.Serializable;

public class Exact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private Symbol symbol;

	public String getType() {
		return "Exact";
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}
}
