// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): where the server wrote an image (a file: URL).
package com.esri.aims.mtier.model.map;

import java.io.Serializable;

public class Output implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getURL() {
		return url;
	}

	void setURL(String url) {
		this.url = url;
	}
}
