// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a data provider over a local workspace: a folder of the sample data (GeoJSON), a relative path
// being taken under the stand-in server's root (WEB-INF/gisserver). The folder is the datasource,
// named after the folder; its files are the datasets.
package com.supermap.services.providers;

import com.supermap.services.components.spi.DataProviderSetting;

public class UGCDataProviderSetting extends DataProviderSetting {
	private String workspacePath;

	public void setWorkspacePath(String workspacePath) {
		this.workspacePath = workspacePath;
	}

	public String getWorkspacePath() {
		return workspacePath;
	}
}
