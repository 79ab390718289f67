// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): an ArcSDE workspace, known to the service by its name.
package com.esri.aims.mtier.model.workspace;

public class SDEWorkspace extends Workspace {

	private static final long serialVersionUID = 1L;
}
