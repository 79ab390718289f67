// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): the server's services (the AXL files of its services folder).
package com.esri.aims.mtier.model.admin;

import com.esri.aims.mtier.io.AuthenticationException;
import com.esri.aims.mtier.io.ConnectionParameterException;
import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.io.StandInServer;
import com.esri.aims.mtier.io.http.UnableToPingEsrimapException;
import com.esri.aims.mtier.model.axl.ErrorAndWarningException;

import java.util.ArrayList;
import java.util.List;

public class ServiceCollection {

	private final List<Service> services = new ArrayList<Service>();

	public static ServiceCollection getServices(ConnectionProxy conn) throws UnableToPingEsrimapException,
			ErrorAndWarningException, ConnectionParameterException, AuthenticationException {
		StandInServer.checkConnection(conn, true);
		ServiceCollection c = new ServiceCollection();
		for (String name : StandInServer.serviceNames()) {
			// Only names are filled, unlike ArcIMS, which also returns service settings.
			Service s = new Service();
			s.setName(name);
			c.services.add(s);
		}
		return c;
	}

	public int size() {
		return services.size();
	}

	public Service getService(int index) {
		return services.get(index);
	}
}
