/* Stand-in for the old Facebook Android SDK (com.facebook.android), which is not served: no
 * network; every sign-in is granted, and posts to "me/feed" are kept in a static list that tests
 * can read (getPosts()). */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Facebook {
	private static final List<String> posts = new CopyOnWriteArrayList<String>();

	private boolean sessionValid;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * The app id is ignored, whereas the SDK rejects a null app id with an
	 * IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	/** The messages posted to "me/feed", oldest first, from any Facebook object; a test may clear it. */
	public static List<String> getPosts() {
		return posts;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	/** Grants the sign-in at once: the session becomes valid and listener.onComplete gets an empty Bundle. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		sessionValid = true;
		listener.onComplete(new Bundle());
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/** Answers a POST to "me/feed" with the new post's id, and "me", the app's other path, with a user. */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		if ("me/feed".equals(graphPath) && "POST".equalsIgnoreCase(httpMethod)) {
			synchronized (posts) {
				posts.add(params != null ? params.getString("message") : null);
				return "{\"id\":\"" + posts.size() + "\"}";
			}
		}
		// Every other path or method gets this fixed user without any network call, not only "me";
		// the SDK would query the Graph API instead.
		return "{\"id\":\"1\",\"name\":\"Test User\"}";
	}
}
