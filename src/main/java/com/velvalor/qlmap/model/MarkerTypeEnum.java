/*
 * Lists the two marker kinds, icon and label, as enum constants.
 */
package com.velvalor.qlmap.model;

public enum MarkerTypeEnum {
	icon,
	label
}
