// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a layer of a map service (id, name, visibility, the dataset it draws).
package com.esri.aims.mtier.model.map.layer;

import com.esri.aims.mtier.model.workspace.Dataset;

import java.io.Serializable;

public abstract class Layer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private boolean visible = true;
	private Dataset dataset;

	protected Layer(String id, String name, Dataset dataset) {
		this.id = id;
		this.name = name;
		this.dataset = dataset;
	}

	/** "featureclass", "image" (or "acetate"). */
	public abstract String getType();

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Dataset getDataset() {
		return dataset;
	}

	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}
}
