// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): the server's virtual servers (the stand-in server has one image server, ImageServer1).
package com.esri.aims.mtier.model.admin;

import com.esri.aims.mtier.io.AuthenticationException;
import com.esri.aims.mtier.io.ConnectionParameterException;
import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.io.StandInServer;
import com.esri.aims.mtier.io.http.UnableToPingEsrimapException;

import java.util.ArrayList;
import java.util.List;

public class VirtualServerCollection {

	private final List<VirtualServer> servers = new ArrayList<VirtualServer>();

	public static VirtualServerCollection getVirtualServers(ConnectionProxy conn) throws UnableToPingEsrimapException,
			ConnectionParameterException, AuthenticationException {
		StandInServer.checkConnection(conn, true);
		StandInServer.servicesDir();
		VirtualServerCollection c = new VirtualServerCollection();
		String[] s = StandInServer.IMAGE_SERVER;
		// This collection always holds one fixed image server taken from StandInServer, whereas
		// ArcIMS lists the virtual servers configured on the server.
		c.servers.add(new VirtualServer(s[0], s[1], s[2]));
		return c;
	}

	public int size() {
		return servers.size();
	}

	public VirtualServer getVirtualServer(int index) {
		return servers.get(index);
	}
}
