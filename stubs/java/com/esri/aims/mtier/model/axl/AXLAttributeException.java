// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): thrown when a request lacks a required attribute.
package com.esri.aims.mtier.model.axl;

public class AXLAttributeException extends Exception {

	private static final long serialVersionUID = 1L;

	public AXLAttributeException(String message) {
		super(message);
	}
}
