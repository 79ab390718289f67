// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the format and return type
// of an exported map image.
package com.esri.arcgisws;

public class ImageType {
	EsriImageFormat imageFormat;
	EsriImageReturnType imageReturnType;

	public void setImageFormat(EsriImageFormat imageFormat) {
		this.imageFormat = imageFormat;
	}

	public void setImageReturnType(EsriImageReturnType imageReturnType) {
		this.imageReturnType = imageReturnType;
	}
}
