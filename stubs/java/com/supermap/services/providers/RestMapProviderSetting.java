// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// where a REST map service is: its root URL (on this machine) and the account.
package com.supermap.services.providers;

public class RestMapProviderSetting {
	public String restServiceRootURL;
	public String userName;
	public String password;
}
