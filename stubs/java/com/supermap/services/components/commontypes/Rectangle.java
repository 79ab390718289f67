// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a rectangle in pixels (the viewer of a map picture).
package com.supermap.services.components.commontypes;

public class Rectangle {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rectangle(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
