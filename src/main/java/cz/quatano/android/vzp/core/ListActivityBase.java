/*
 * The list-screen counterpart of ActivityBase. onCreate builds the same home-button QuickAction
 * popup for a SherlockListActivity, filling it through the static ActivityBase.createPopup so both
 * base classes show the same navigation entries. Pressing home shows the popup anchored at the
 * action bar home view.
 */
package cz.quatano.android.vzp.core;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import cz.quatano.android.vzp.R;

import net.londatiga.android.QuickAction;

public class ListActivityBase extends SherlockListActivity {
	private QuickAction quickAction;
	private View homeAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final ActionBar actionBar = getSupportActionBar();

		// Make the home button clickable; it opens the navigation popup.
		actionBar.setHomeButtonEnabled(true);
		
		// individual options for actionbar
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		
		ViewGroup viewPopup = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_list, null);
		
		viewPopup.findViewById(R.id.arrow_down).setVisibility(View.GONE);
		
		quickAction = new QuickAction(this);
		quickAction.setContentView(viewPopup);
		
		// The anchor id differs below Honeycomb, where ActionBarSherlock supplies its own home
		// view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.homeAction = findViewById(R.id.abs__home);
		} else {
			this.homeAction = findViewById(android.R.id.home);
		}
		
		ActivityBase.createPopup(this, quickAction, viewPopup);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			quickAction.show(this.homeAction);
		}
		// true is returned for every item, including items other than home.
		return true;
	}
	
}
