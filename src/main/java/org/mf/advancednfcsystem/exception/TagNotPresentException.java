/*
 * Checked exception signalling that no tag is present; each constructor only forwards its message
 * and cause to Exception.
 */
package org.mf.advancednfcsystem.exception;

public class TagNotPresentException extends Exception {

	private static final long serialVersionUID = 1L;

	public TagNotPresentException() {
	}

	public TagNotPresentException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public TagNotPresentException(String message) {
		super(message);
	}

	public TagNotPresentException(Throwable throwable) {
		super(throwable);
	}

}
