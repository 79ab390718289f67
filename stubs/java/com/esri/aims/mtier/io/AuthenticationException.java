// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): thrown when the server refuses the connection's user.
package com.esri.aims.mtier.io;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
