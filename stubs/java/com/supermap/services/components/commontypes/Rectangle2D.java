// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a rectangle in map units.
package com.supermap.services.components.commontypes;

public class Rectangle2D {
	private double left;
	private double right;
	private double top;
	private double bottom;

	public double getLeft() {
		return left;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public double getRight() {
		return right;
	}

	public void setRight(double right) {
		this.right = right;
	}

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getBottom() {
		return bottom;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}
}
