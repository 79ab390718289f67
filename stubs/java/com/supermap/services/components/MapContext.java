// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// what a map component is built from: ready providers or provider settings.
package com.supermap.services.components;

import com.supermap.services.components.spi.MapProvider;
import com.supermap.services.components.spi.MapProviderSetting;

import java.util.List;

public class MapContext {
	private List<MapProvider> providers;
	private List<MapProviderSetting> mapProviderSettings;

	public void setProviders(List<MapProvider> providers) {
		this.providers = providers;
	}

	public List<MapProvider> getProviders() {
		return providers;
	}

	public void setMapProviderSettings(List<MapProviderSetting> mapProviderSettings) {
		this.mapProviderSettings = mapProviderSettings;
	}

	public List<MapProviderSetting> getMapProviderSettings() {
		return mapProviderSettings;
	}
}
