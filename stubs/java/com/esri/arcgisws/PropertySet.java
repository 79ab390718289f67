// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the properties of an
// identify hit. Reached only from code that is never called, so it has just that member.
package com.esri.arcgisws;

public abstract class PropertySet {
	public abstract PropertySetProperty[] getPropertyArray();
}
