// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a map provider over a WMS service. The service must be on this machine; the stand-in takes the
// data set from the URL's path (a segment naming a folder under WEB-INF/gisserver) and reads it
// there, contacting nothing. Version, user and password are only held.
package com.supermap.services.providers;

import com.supermap.services.components.spi.MapProvider;

public class WMSMapProvider implements MapProvider {
	private String url;
	private String version;
	private String userName;
	private String password;

	public WMSMapProvider(String url, String version, String userName, String password) {
		this.url = url;
		this.version = version;
		this.userName = userName;
		this.password = password;
	}

	public String getURL() {
		return url;
	}
}
