// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the fields of a record
// set, in the order of each record's values.
package com.esri.arcgisws;

public class Fields {
	private final Field[] fieldArray;

	Fields(Field[] fieldArray) {
		this.fieldArray = fieldArray;
	}

	public Field[] getFieldArray() {
		return fieldArray;
	}
}
