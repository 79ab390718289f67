// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a map provider over a REST map service. The service must be on this machine; the stand-in takes
// the data set from the root URL's path (a segment naming a folder under WEB-INF/gisserver) and
// reads it there, contacting nothing.
package com.supermap.services.providers;

import com.supermap.services.components.spi.MapProvider;

public class RestMapProvider implements MapProvider {
	private RestMapProviderSetting setting;

	public RestMapProvider(RestMapProviderSetting setting) {
		this.setting = setting;
	}

	public RestMapProviderSetting getSetting() {
		return setting;
	}
}
