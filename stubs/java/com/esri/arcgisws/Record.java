// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): one feature's values, in
// the order of the record set's fields.
package com.esri.arcgisws;

public class Record {
	private final Object[] values;

	Record(Object[] values) {
		this.values = values;
	}

	public Object[] getValues() {
		return values;
	}
}
