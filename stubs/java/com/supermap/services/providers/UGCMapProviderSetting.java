// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// a map provider over a local workspace. In the stand-in the workspace is a folder of the sample
// data (GeoJSON), a relative path being taken under the stand-in server's root
// (WEB-INF/gisserver); tiles are written to the output path, likewise resolved. The other
// settings are only held.
package com.supermap.services.providers;

import com.supermap.services.components.spi.MapProviderSetting;

public class UGCMapProviderSetting extends MapProviderSetting {
	private String workspacePath;
	private String outputPath;
	private String outputSite;
	private String name;
	private String cacheMode;
	private boolean multiThread;
	private int poolSize;

	public void setWorkspacePath(String workspacePath) {
		this.workspacePath = workspacePath;
	}

	public String getWorkspacePath() {
		return workspacePath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputSite(String outputSite) {
		this.outputSite = outputSite;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCacheMode(String cacheMode) {
		this.cacheMode = cacheMode;
	}

	public void setMultiThread(boolean multiThread) {
		this.multiThread = multiThread;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}
}
