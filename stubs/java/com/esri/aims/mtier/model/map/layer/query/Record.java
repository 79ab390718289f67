// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): one record of a query answer: its field values as text, in the table description's order.
package com.esri.aims.mtier.model.map.layer.query;

import java.io.Serializable;

public class Record implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String[] values;

	public Record(String[] values) {
		this.values = values;
	}

	public String getFieldValue(int index) {
		return values[index];
	}
}
