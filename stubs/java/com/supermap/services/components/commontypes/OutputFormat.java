// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// the image format of a map picture.
package com.supermap.services.components.commontypes;

public enum OutputFormat {
	PNG
}
