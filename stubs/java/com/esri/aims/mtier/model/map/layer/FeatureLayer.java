// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a feature layer: its feature class, renderer, query filter and the query's recordset.
package com.esri.aims.mtier.model.map.layer;

import com.esri.aims.mtier.model.map.layer.query.Filter;
import com.esri.aims.mtier.model.map.layer.query.Recordset;
import com.esri.aims.mtier.model.map.layer.renderer.Renderer;
import com.esri.aims.mtier.model.workspace.Dataset;

public class FeatureLayer extends Layer {

	private static final long serialVersionUID = 1L;

	private String featureClass;
	private Renderer renderer;
	private Filter filter;
	private Recordset recordset = new Recordset();

	public FeatureLayer(String id, String name, Dataset dataset) {
		super(id, name, dataset);
	}

	public String getType() {
		return "featureclass";
	}

	/** point, line or polygon: from the data once the server has read it, else the dataset's type. */
	public String getFeatureClass() {
		if (featureClass == null && getDataset() != null)
			return getDataset().getType();
		return featureClass;
	}

	public void setFeatureClass(String featureClass) {
		this.featureClass = featureClass;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public Filter getFilterObject() {
		return filter;
	}

	public void setFilterObject(Filter filter) {
		this.filter = filter;
	}

	public Recordset getRecordset() {
		return recordset;
	}
}
