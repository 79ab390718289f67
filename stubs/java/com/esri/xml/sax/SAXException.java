// Stand-in for the ArcIMS Java connector's XML parser (com.esri.xml.sax): thrown when an AXL text cannot be parsed.
package com.esri.xml.sax;

public class SAXException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAXException(String message) {
		super(message);
	}
}
