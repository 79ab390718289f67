// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// one feature of a query answer: the asked fields' names and values, and its geometry.
package com.supermap.services.components.commontypes;

public class Feature {
	public String[] fieldNames;
	public String[] fieldValues;
	public Geometry geometry;
}
