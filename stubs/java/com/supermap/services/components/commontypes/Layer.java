// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a map layer (a layer group holds its layers in subLayers).
package com.supermap.services.components.commontypes;

public class Layer {
	public String name;
	public boolean visible;
	public LayerCollection subLayers;
}
