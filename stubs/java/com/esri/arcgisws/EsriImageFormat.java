// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws):
// the image format of an exported map.
package com.esri.arcgisws;

public enum EsriImageFormat {
	/**
	 * Only PNG here; the real enum also names other formats, such as JPG.
	 */
	esriImagePNG
}
