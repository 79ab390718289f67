/*
 * Result of identifying a feature: its code and name, the id and name of the layer it came from,
 * and its bounding box, all stored through setters without validation.
 */
package com.velvalor.qlmap.model;

public class IdentData {
	private String featureCd;
	private String featureName;
	private String layerId;
	private String layerName;
	/**
	 * The bounds are boxed Doubles, so unset bounds stay null instead of 0, and a caller that
	 * unboxes them must check first.
	 */
	private Double minX;
	private Double maxX;
	private Double minY;
	private Double maxY;

	public String getFeatureCd() {
		return featureCd;
	}

	public void setFeatureCd(String featureCd) {
		this.featureCd = featureCd;
	}

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public String getLayerId() {
		return layerId;
	}

	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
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
