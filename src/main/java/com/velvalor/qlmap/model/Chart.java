/*
 * Data for one chart: a position, a name, a feature code and parallel lists. RegionChartData fills
 * values, names and units in the same order, one entry per series, and CommUtil.getMaxValue scans
 * the values of every chart. Nothing here checks that the lists have equal lengths.
 */
package com.velvalor.qlmap.model;

import java.util.List;

public class Chart {
	private String x;
	private String y;
	private String name;
	private String CD;
	/**
	 * getMaxValue walks this list for each chart, so a chart whose values were never set makes it
	 * fail.
	 */
	private List<Double> values;
	private List<String> names;
	private List<String> units;
	private List<String> colors;

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCD() {
		return CD;
	}

	public void setCD(String CD) {
		this.CD = CD;
	}

	public List<Double> getValues() {
		return values;
	}

	public void setValues(List<Double> values) {
		this.values = values;
	}

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public List<String> getUnits() {
		return units;
	}

	public void setUnits(List<String> units) {
		this.units = units;
	}

	public List<String> getColors() {
		return colors;
	}

	public void setColors(List<String> colors) {
		this.colors = colors;
	}
}
