// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): thrown when the server cannot be reached.
package com.esri.aims.mtier.io.http;

public class UnableToPingEsrimapException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnableToPingEsrimapException(String message) {
		super(message);
	}
}
