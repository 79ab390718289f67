/*
 * Plug-in contract describing a dynamic layer's source per request and map id: a workspace type
 * (WS_SHPFILE 1 or WS_SDE 2), an SDE workspace or shapefile workspace string, a dataset name and a
 * renderer.
 */
package com.velvalor.qlmap.service;

import com.esri.aims.mtier.model.map.layer.renderer.Renderer;
import com.esri.aims.mtier.model.workspace.SDEWorkspace;

import javax.servlet.http.HttpServletRequest;

public interface DynamicLayer {
	final int WS_SHPFILE = 1;
	final int WS_SDE = 2;
	
	int GetWorkspaceType(HttpServletRequest request, String mapId) ;
	
	SDEWorkspace GetSDEWorkspace(HttpServletRequest request, String mapId);
	
	String GetShpFileWorkspace(HttpServletRequest request, String mapId);
	
	String GetDataSetName(HttpServletRequest request, String mapId);
	
	Renderer GetRenderer(HttpServletRequest request, String mapId);
}
