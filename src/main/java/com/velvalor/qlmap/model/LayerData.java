/*
 * Settings of one map layer: ids and names, type, a filter, a level range and flags for
 * visibility, dynamic drawing and legend. MapRulesTest reads these after MapUtil and the map
 * classes have filled or changed them; for example, it expects limits of 2 to 8 on one layer and
 * the filter "CD like '';addv:0,4" on another.
 */
package com.velvalor.qlmap.model;

public class LayerData {
	private String id;
	private String name;
	private String showProperty;
	private String propertyId;
	private String type;
	/**
	 * Defaults of 0 and Integer.MAX_VALUE mean no limit, so a fresh layer falls within range at
	 * every level. MapRulesTest accepts any maximum of 9999 or more for an unlimited layer.
	 */
	private int limitMinLevel = 0;
	private int limitMaxLevel = Integer.MAX_VALUE;
	/**
	 * The three flags start false and stay false until a setter changes them.
	 */
	private boolean visible;
	private boolean dynamicLayer;
	private boolean legendVisible;
	private String filterWhere;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShowProperty() {
		return showProperty;
	}

	public void setShowProperty(String showProperty) {
		this.showProperty = showProperty;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLimitMinLevel() {
		return limitMinLevel;
	}

	public void setLimitMinLevel(int limitMinLevel) {
		this.limitMinLevel = limitMinLevel;
	}

	public int getLimitMaxLevel() {
		return limitMaxLevel;
	}

	public void setLimitMaxLevel(int limitMaxLevel) {
		this.limitMaxLevel = limitMaxLevel;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDynamicLayer() {
		return dynamicLayer;
	}

	public void setDynamicLayer(boolean dynamicLayer) {
		this.dynamicLayer = dynamicLayer;
	}

	public boolean isLegendVisible() {
		return legendVisible;
	}

	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
	}

	public String getFilterWhere() {
		return filterWhere;
	}

	public void setFilterWhere(String filterWhere) {
		this.filterWhere = filterWhere;
	}
}
