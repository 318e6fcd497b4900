/* Stand-in for the old Facebook Android SDK (com.facebook.android), which is not served: an error
 * of the sign-in dialog. */
package com.facebook.android;

/**
 * Unlike the SDK's DialogError, this one has no constructor taking a message, error code and
 * failing URL, and no getters for them.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
