// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a map picture: where it can be had.
package com.supermap.services.components.commontypes;

public class MapImage {
	public String imageUrl;
}
