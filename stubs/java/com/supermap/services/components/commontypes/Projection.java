// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// the projection of a projected spatial reference; the code only asks whether there is one.
package com.supermap.services.components.commontypes;

public class Projection {
}
