// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a layer's table description: field names and ArcIMS field type codes
// (-99 feature id, -98 shape, 4 integer, -5 big integer, 8 double, 12 string, 91 date, 92 time, 93 date-time).
package com.esri.aims.mtier.model.map.layer.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> names = new ArrayList<String>();
	private final List<Long> types = new ArrayList<Long>();

	public void addField(String name, long type) {
		names.add(name);
		types.add(type);
	}

	public int getCount() {
		return names.size();
	}

	public String getFieldName(int index) {
		return names.get(index);
	}

	public long getFieldType(int index) {
		return types.get(index);
	}
}
