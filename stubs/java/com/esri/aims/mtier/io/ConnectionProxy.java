// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): the connection settings of an ArcIMS server.
// Nothing is contacted: the stand-in server (StandInServer) finds services in its own folder whatever the host.
package com.esri.aims.mtier.io;

import java.io.Serializable;

public class ConnectionProxy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String host;
	private int port;
	private String service;
	private boolean displayMessages;
	private int connectionType;
	private String username;
	private String password;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

	public void setDisplayMessages(boolean displayMessages) {
		this.displayMessages = displayMessages;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
