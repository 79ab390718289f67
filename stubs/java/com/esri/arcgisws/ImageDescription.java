// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): what image an export
// should produce.
package com.esri.arcgisws;

public class ImageDescription {
	ImageType imageType;
	ImageDisplay imageDisplay;

	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
	}

	public void setImageDisplay(ImageDisplay imageDisplay) {
		this.imageDisplay = imageDisplay;
	}
}
