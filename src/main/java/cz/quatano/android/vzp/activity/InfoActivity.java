/*
 * Shows the bundled info.html asset in a WebView, using the asset folder as base URL so that
 * relative links and images in the page resolve to other assets.
 */
package cz.quatano.android.vzp.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cz.quatano.android.vzp.Func;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.core.ActivityBase;

public class InfoActivity extends ActivityBase {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		getSupportActionBar().setTitle(R.string.info);

		WebView webInfoView = (WebView) findViewById(R.id.webInfoView);
		String dataInfo = Func.fileLoadFromAssets("info.html");
		webInfoView.loadDataWithBaseURL("file:///android_asset/", dataInfo, "text/html", "utf-8", null);
		webInfoView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webInfoView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}
}
