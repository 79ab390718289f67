// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// the map component's checked error.
package com.supermap.services.components;

public class MapException extends Exception {
	private static final long serialVersionUID = 1L;

	public MapException(String message) {
		super(message);
	}

	public MapException(String message, Throwable cause) {
		super(message, cause);
	}
}
