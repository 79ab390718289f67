// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a point marker symbol (colour as "r,g,b").
package com.esri.aims.mtier.model.map.layer.renderer.symbol;

public class SimpleMarkerSymbol extends Symbol {

	private static final long serialVersionUID = 1L;

	private String markerType;
	private String color;
	private int width;

	public void setMarkerType(String markerType) {
		this.markerType = markerType;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
