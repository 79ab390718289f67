// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a map's legend settings; when displayed, refresh() makes a legend image of its size.
package com.esri.aims.mtier.model.map;

import java.io.Serializable;

public class Legend implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean display;
	private boolean antialiasing;
	private int width = 170;
	private int height = 300;
	/**
	 * The title, font, swatch, spacing and antialiasing settings are stored but never read, so the
	 * legend image is blank at the legend's size. ArcIMS draws the legend with these settings.
	 */
	private String title;
	private String font;
	private int titleFontSize;
	private int valueFontSize;
	private int layerFontSize;
	private int swatchHeight;
	private int swatchWidth;
	private boolean autoExtend;
	private int cellSpacing;
	private boolean drawMap;
	private final Output legendOutput = new Output();

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}

	public void setValueFontSize(int valueFontSize) {
		this.valueFontSize = valueFontSize;
	}

	public void setLayerFontSize(int layerFontSize) {
		this.layerFontSize = layerFontSize;
	}

	public void setSwatchHeight(int swatchHeight) {
		this.swatchHeight = swatchHeight;
	}

	public void setSwatchWidth(int swatchWidth) {
		this.swatchWidth = swatchWidth;
	}

	public void setAutoExtend(boolean autoExtend) {
		this.autoExtend = autoExtend;
	}

	public void setCellSpacing(int cellSpacing) {
		this.cellSpacing = cellSpacing;
	}

	public void setDrawMap(boolean drawMap) {
		this.drawMap = drawMap;
	}

	public Output getLegendOutput() {
		return legendOutput;
	}
}
