// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): the size (pixels) and
// resolution of an exported map image.
package com.esri.arcgisws;

public class ImageDisplay {
	int imageWidth;
	int imageHeight;
	double imageDPI;

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageDPI(double imageDPI) {
		this.imageDPI = imageDPI;
	}
}
