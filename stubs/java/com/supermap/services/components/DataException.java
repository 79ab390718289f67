// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// the data component's checked error.
package com.supermap.services.components;

public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}
