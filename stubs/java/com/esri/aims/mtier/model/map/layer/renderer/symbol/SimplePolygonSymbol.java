// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a polygon fill symbol (colours as "r,g,b").
package com.esri.aims.mtier.model.map.layer.renderer.symbol;

public class SimplePolygonSymbol extends Symbol {

	private static final long serialVersionUID = 1L;

	private String fillColor;
	private String fillType;
	private String boundaryColor;

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}

	public void setFillType(String fillType) {
		this.fillType = fillType;
	}

	public void setBoundaryColor(String boundaryColor) {
		this.boundaryColor = boundaryColor;
	}
}
