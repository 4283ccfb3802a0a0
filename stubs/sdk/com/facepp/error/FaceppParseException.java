// Stand-in for the Face++ SDK (not served by any registry here): the error of a failed request.
package com.facepp.error;

public class FaceppParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public FaceppParseException(String message) {
		super(message);
	}
}
