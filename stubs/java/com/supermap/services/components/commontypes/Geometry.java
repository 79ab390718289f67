// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a geometry, known here by its bounds: a query rectangle, or the envelope of a feature as OGR
// gives it.
package com.supermap.services.components.commontypes;

public class Geometry {
	private final Rectangle2D bounds;

	private Geometry(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	public static Geometry fromRect2D(Rectangle2D rect) {
		return new Geometry(rect);
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	/** The centre of the bounds. */
	public Point2D getCenter() {
		return new Point2D((bounds.getLeft() + bounds.getRight()) / 2,
				(bounds.getBottom() + bounds.getTop()) / 2);
	}
}
