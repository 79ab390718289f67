// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// where a REST data service is: its root URL (on this machine, its path naming the data set, a
// folder under WEB-INF/gisserver) and the account.
package com.supermap.services.providers;

import com.supermap.services.components.spi.DataProviderSetting;

public class RestDataProviderSetting extends DataProviderSetting {
	public String restServiceRootURL;
	public String userName;
	public String password;
}
