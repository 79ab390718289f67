// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// how a map picture is returned.
package com.supermap.services.components.commontypes;

public enum ReturnType {
	URL
}
