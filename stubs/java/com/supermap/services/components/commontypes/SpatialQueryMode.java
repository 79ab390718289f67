// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// how a query geometry selects features.
package com.supermap.services.components.commontypes;

public enum SpatialQueryMode {
	INTERSECT
}
