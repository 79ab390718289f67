// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws):
// how an exported map image is returned (as a URL).
package com.esri.arcgisws;

public enum EsriImageReturnType {
	/**
	 * Only URL here; the real enum can also return the image data itself.
	 */
	esriImageReturnURL
}
