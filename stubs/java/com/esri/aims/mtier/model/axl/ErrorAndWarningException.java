// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): thrown when the server answers a request with an error.
package com.esri.aims.mtier.model.axl;

public class ErrorAndWarningException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorAndWarningException(String message) {
		super(message);
	}
}
