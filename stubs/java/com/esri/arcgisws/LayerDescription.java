// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): how one layer of a map is
// drawn: its visibility and its selected features.
package com.esri.arcgisws;

import java.io.Serializable;

public class LayerDescription implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int layerID;
	boolean visible;
	int[] selectionFeatures;

	LayerDescription(int layerID, boolean visible) {
		this.layerID = layerID;
		this.visible = visible;
	}

	public int getLayerID() {
		return layerID;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setSelectionFeatures(int[] selectionFeatures) {
		this.selectionFeatures = selectionFeatures;
	}
}
