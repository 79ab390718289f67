// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// the angular unit of a geographic coordinate system.
package com.supermap.services.components.commontypes;

public enum Unit {
	DEGREE, RADIAN
}
