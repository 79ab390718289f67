/*
 * Holds the settings of one show type: an id, a name, arrays of layer ids for showing and opening,
 * a filter area layer id and a parent show type id. It has no logic beyond plain getters and
 * setters.
 */
package com.velvalor.qlmap.model;

public class ShowTypeConfigure {
    private String id;//主键
    
    private String name;//图层名称，描述改类型
    
    private String[] showLayerId;
    
    private String[] openLayerId;
    
    private String filterAreaLayerId;
    
    private String parentShowTypeId;
    
	public String getFilterAreaLayerId() {
		return filterAreaLayerId;
	}

	public void setFilterAreaLayerId(String filterAreaLayerId) {
		this.filterAreaLayerId = filterAreaLayerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public String[] getOpenLayerId() {
        return openLayerId;
    }

    public void setOpenLayerId(String[] openLayerId) {
        this.openLayerId = openLayerId;
    }

	/**
	 * The arrays are stored and returned as the same objects, so a caller's later changes to them
	 * show in this instance.
	 */
	public String[] getShowLayerId() {
		return showLayerId;
	}

	public void setShowLayerId(String[] showLayerId) {
		this.showLayerId = showLayerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

    public String getParentShowTypeId() {
        return parentShowTypeId;
    }

    public void setParentShowTypeId(String parentShowTypeId) {
        this.parentShowTypeId = parentShowTypeId;
    }

}
