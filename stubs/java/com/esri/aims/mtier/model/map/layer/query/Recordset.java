// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a layer's query answer: the table description, the records and their envelopes.
package com.esri.aims.mtier.model.map.layer.query;

import com.esri.aims.mtier.model.envelope.Envelope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Recordset implements Serializable {

	private static final long serialVersionUID = 1L;

	private TableDesc tableDesc = new TableDesc();
	private final List<Record> records = new ArrayList<Record>();
	private final List<Envelope> envelopes = new ArrayList<Envelope>();
	private boolean hasMore;

	public TableDesc getTableDesc() {
		return tableDesc;
	}

	public void setTableDesc(TableDesc tableDesc) {
		this.tableDesc = tableDesc;
	}

	/** Empties the answer before a new query fills it. */
	public void clear() {
		records.clear();
		envelopes.clear();
		hasMore = false;
	}

	public void add(Record record, Envelope envelope) {
		records.add(record);
		envelopes.add(envelope);
	}

	public int getCount() {
		return records.size();
	}

	public Record getRecords(int index) {
		return records.get(index);
	}

	public Envelope getEnvelope(int index) {
		return envelopes.get(index);
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
