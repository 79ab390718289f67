// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// what a data component is built from: its data provider settings.
package com.supermap.services.components;

import com.supermap.services.components.spi.DataProviderSetting;

import java.util.List;

public class DataContext {
	private List<DataProviderSetting> dataProviderSettings;

	public void setDataProviderSettings(List<DataProviderSetting> dataProviderSettings) {
		this.dataProviderSettings = dataProviderSettings;
	}

	public List<DataProviderSetting> getDataProviderSettings() {
		return dataProviderSettings;
	}
}
