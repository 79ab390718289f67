// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a query over a whole dataset: the dataset's name and the fields to return.
package com.supermap.services.components.commontypes;

public class QueryParameter {
	public String name;
	public String[] fields;
}
