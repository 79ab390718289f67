package com.velvalor.qlmap.model;

import java.awt.Color;
import java.io.Serializable;
import java.util.Comparator;

/**
 * A colour of the shadow palette with the range of the values drawn in it; kept in the HTTP
 * session for the legend.
 */
public class ColorValueRange implements Serializable {
	private static final long serialVersionUID = 1L;
	private Color color;
	private Double maxValue;
	private Double minValue;

	/**
	 * The arguments come maximum first, then minimum.
	 */
	public ColorValueRange(Color color, Double maxValue, Double minValue) {
		this.color = color;
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	public Color getColor() {
		return color;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public Double getMinValue() {
		return minValue;
	}

	/**
	 * 以value小到大排
	 */
	public static Comparator<ColorValueRange> comparator() {
		return new Comparator<ColorValueRange>() {
			public int compare(ColorValueRange c1, ColorValueRange c2) {
				// Sorts by minValue, ascending. maxValue is ignored, and a null minValue throws
				// NullPointerException.
				return c1.getMinValue().compareTo(c2.getMinValue());
			}
		};
	}
}
