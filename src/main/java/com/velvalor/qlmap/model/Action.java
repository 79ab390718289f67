/*
 * Plain holder for an action's name, type, class name and the id of the layer it manages; setters
 * store values unchecked, so any field may be null.
 */
package com.velvalor.qlmap.model;

public class Action {
	private String name;
	private String actionType;
	private String manageLayerId;
	private String actionClass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getManageLayerId() {
		return manageLayerId;
	}

	public void setManageLayerId(String manageLayerId) {
		this.manageLayerId = manageLayerId;
	}

	public String getActionClass() {
		return actionClass;
	}

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}
}
