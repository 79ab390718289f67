// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a data provider over a REST data service; it holds its setting (the data component opens the
// data itself from the setting).
package com.supermap.services.providers;

public class RestDataProvider {
	private RestDataProviderSetting setting;

	public RestDataProvider(RestDataProviderSetting setting) {
		this.setting = setting;
	}
}
