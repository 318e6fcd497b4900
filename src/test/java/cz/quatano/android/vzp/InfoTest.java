/*
 * Checks the info screen: the HTML loaded into its web view, the version text from the lib layout,
 * and the logo click with and without an app to handle it.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import cz.quatano.android.vzp.activity.InfoActivity;
import cz.quatano.android.vzp.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class InfoTest extends AppTestBase {

	/** Job 11: info.html in the web view, the EmanInfo version text and its logo's link. */
	@Test
	public void infoShowsThePageVersionAndOpensTheWebAddress() throws Exception {
		IntroActivity intro = startIntro();
		intro.findViewById(R.id.btnInfo).performClick();
		InfoActivity info = next(intro, InfoActivity.class);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) info.findViewById(R.id.webInfoView)).getLastLoadDataWithBaseURL();
		// The assets base URL lets relative references in the page resolve to app assets.
		assertEquals("file:///android_asset/", page.baseUrl);
		assertTrue(page.data, page.data.contains("krve</h1>"));
		String version = ((TextView) info.findViewById(cz.quatano.android.lib.R.id.version)).getText().toString();
		// The version line ends with the package's version name and code, here 1.0 and 1.
		assertTrue(version, version.endsWith(" 1.0 (1)"));

		info.findViewById(cz.quatano.android.lib.R.id.imgLogoEman).performClick();
		// With nothing resolving the view intent the click only toasts. resolve then registers a
		// handler, so the second click starts the activity.
		assertEquals(info.getString(cz.quatano.android.lib.R.string.no_browser_intent), ShadowToast.getTextOfLatestToast());
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getString(R.string.eman_url)));
		resolve(browse);
		info.findViewById(cz.quatano.android.lib.R.id.imgLogoEman).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(browse.getData(), started.getData());
	}
}
