/*
 * One point marker for the client. It holds the coordinates as strings, an identifying code and
 * name, how the marker is drawn (type, icon, size, label) and what it offers on interaction (click
 * script, info text, extra JSON). StationMarkerInfo fills every field except name.
 */
package com.velvalor.qlmap.model;

public class Marker {
	/**
	 * Coordinates keep the text they came in, such as a CSV cell, with no parsing or range check.
	 */
	private String pointX;
	private String pointY;
	private String name;
	private String code;
	private MarkerTypeEnum markerType;
	private String icon;
	/**
	 * Width and height are boxed, so an unset size stays null instead of 0.
	 */
	private Integer width;
	private Integer height;
	private String clickEvent;
	private String info;
	private String jsonData;
	private String label;

	public String getPointX() {
		return pointX;
	}

	public void setPointX(String pointX) {
		this.pointX = pointX;
	}

	public String getPointY() {
		return pointY;
	}

	public void setPointY(String pointY) {
		this.pointY = pointY;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public MarkerTypeEnum getMarkerType() {
		return markerType;
	}

	public void setMarkerType(MarkerTypeEnum markerType) {
		this.markerType = markerType;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getClickEvent() {
		return clickEvent;
	}

	public void setClickEvent(String clickEvent) {
		this.clickEvent = clickEvent;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
