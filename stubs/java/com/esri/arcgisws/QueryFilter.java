// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): an attribute query: the
// where clause and the fields wanted (comma separated; "Shape" is the geometry).
package com.esri.arcgisws;

public class QueryFilter {
	String whereClause;
	String subFields;

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public void setSubFields(String subFields) {
		this.subFields = subFields;
	}
}
