// Stand-in for the ArcGIS Server SOAP API client library (com.esri.arcgisws): an exported map image,
// returned as a URL.
package com.esri.arcgisws;

public class MapImage {
	private final String imageURL;

	MapImage(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}
}
