// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): one key/value property.
// The project names it only in code that is never reached, so it has just those members.
package com.esri.arcgisws;

public abstract class PropertySetProperty {
	public abstract String getKey();

	public abstract Object getValue();
}
