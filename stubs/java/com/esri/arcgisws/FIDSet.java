// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the feature ids a query
// matched.
package com.esri.arcgisws;

public class FIDSet {
	private final int[] fidArray;

	FIDSet(int[] fidArray) {
		this.fidArray = fidArray;
	}

	public int[] getFIDArray() {
		return fidArray;
	}
}
