// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): one field of a record set.
package com.esri.arcgisws;

public class Field {
	private final String name;

	Field(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
