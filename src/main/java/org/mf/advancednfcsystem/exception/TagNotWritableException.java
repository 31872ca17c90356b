/*
 * Checked exception signalling that a tag cannot be written; each constructor passes its message
 * and cause straight to Exception.
 */
package org.mf.advancednfcsystem.exception;

public class TagNotWritableException extends Exception {

	private static final long serialVersionUID = 1L;

	public TagNotWritableException() {
	}

	public TagNotWritableException(String message, Throwable throwable) {
		
		super(message, throwable);
	}

	public TagNotWritableException(String message) {
		super(message);
	}

	public TagNotWritableException(Throwable throwable) {
		super(throwable);
	}

}
