/*
 * Describes a map server by id, type and version, with further settings as name-value pairs in
 * propMap.
 */
package com.velvalor.qlmap.model;

import java.util.Map;

public class GisServer {
	private String id;
	private String type;
	private String ver;
	private Map<String, String> propMap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public Map<String, String> getPropMap() {
		return propMap;
	}

	public void setPropMap(Map<String, String> propMap) {
		this.propMap = propMap;
	}

	/**
	 * Reads propMap directly, so it fails until setPropMap has been called; an unknown name gives
	 * null.
	 */
	public String getProp(String name) {
		return propMap.get(name);
	}
}
