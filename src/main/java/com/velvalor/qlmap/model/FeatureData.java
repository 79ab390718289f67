/*
 * Holds one feature's code, name, centre point and bounding box. Getters and setters pass values
 * through unchanged; nothing checks that each minimum stays below its maximum or that the centre
 * lies inside the box.
 */
package com.velvalor.qlmap.model;

public class FeatureData {
	private String cd;
	private String name;
	/**
	 * Coordinates are boxed Doubles, so unset ones stay null rather than 0.
	 */
	private Double centerX;
	private Double centerY;
	private Double minX;
	private Double maxX;
	private Double minY;
	private Double maxY;

	public String getCd() {
		return cd;
	}

	public void setCd(String cd) {
		this.cd = cd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getCenterX() {
		return centerX;
	}

	public void setCenterX(Double centerX) {
		this.centerX = centerX;
	}

	public Double getCenterY() {
		return centerY;
	}

	public void setCenterY(Double centerY) {
		this.centerY = centerY;
	}

	public Double getMinX() {
		return minX;
	}

	public void setMinX(Double minX) {
		this.minX = minX;
	}

	public Double getMaxX() {
		return maxX;
	}

	public void setMaxX(Double maxX) {
		this.maxX = maxX;
	}

	public Double getMinY() {
		return minY;
	}

	public void setMinY(Double minY) {
		this.minY = minY;
	}

	public Double getMaxY() {
		return maxY;
	}

	public void setMaxY(Double maxY) {
		this.maxY = maxY;
	}
}
