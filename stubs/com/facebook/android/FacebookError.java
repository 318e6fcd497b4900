/* Stand-in for the old Facebook Android SDK (com.facebook.android), which is not served: an error
 * reported by Facebook. */
package com.facebook.android;

/**
 * Unlike the SDK's FacebookError, this one has no message, type or code constructors and no
 * getErrorType or getErrorCode.
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
