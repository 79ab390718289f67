// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a line symbol (colour as "r,g,b").
package com.esri.aims.mtier.model.map.layer.renderer.symbol;

public class SimpleLineSymbol extends Symbol {

	private static final long serialVersionUID = 1L;

	private int width;
	private String lineType;
	private String color;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
