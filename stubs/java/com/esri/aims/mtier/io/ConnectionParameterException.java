// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): thrown when the connection's settings are incomplete.
package com.esri.aims.mtier.io;

public class ConnectionParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionParameterException(String message) {
		super(message);
	}
}
