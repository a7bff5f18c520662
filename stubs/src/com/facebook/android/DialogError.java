/* Stand-in for the old Facebook SDK's DialogError: a dialog that failed to load. */
package com.facebook.android;

public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
