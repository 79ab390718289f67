// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a layer query: a where expression, a spatial envelope, and the first record wanted (1-based).
package com.esri.aims.mtier.model.map.layer.query;

import com.esri.aims.mtier.model.envelope.Envelope;

import java.io.Serializable;

public class Filter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String whereExpression;
	private Envelope spatialShape;
	private boolean globalEnvelope;
	private boolean boundingEnvelope;
	private long beginRecord;

	public String getWhereExpression() {
		return whereExpression;
	}

	public void setWhereExpression(String whereExpression) {
		this.whereExpression = whereExpression;
	}

	public Envelope getSpatialShape() {
		return spatialShape;
	}

	public void setSpatialShape(Envelope spatialShape) {
		this.spatialShape = spatialShape;
	}

	public void setGlobalEnvelope(boolean globalEnvelope) {
		this.globalEnvelope = globalEnvelope;
	}

	public void setBoundingEnvelope(boolean boundingEnvelope) {
		this.boundingEnvelope = boundingEnvelope;
	}

	public long getBeginRecord() {
		return beginRecord;
	}

	public void setBeginRecord(long beginRecord) {
		this.beginRecord = beginRecord;
	}
}
