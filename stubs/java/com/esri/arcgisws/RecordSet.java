// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the answer of a feature
// data query: the fields asked for and one record per matching feature.
package com.esri.arcgisws;

public class RecordSet {
	private final Fields fields;
	private final Record[] records;

	RecordSet(Fields fields, Record[] records) {
		this.fields = fields;
		this.records = records;
	}

	public Fields getFields() {
		return fields;
	}

	public Record[] getRecords() {
		return records;
	}
}
