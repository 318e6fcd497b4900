/*
 * Makes the action bar home button open a navigation menu. onCreate inflates popup_list into a
 * QuickAction popup and fills it through createPopup; onOptionsItemSelected then shows that popup
 * anchored at the home view. createPopup is static so the list-based base activity can build the
 * same menu. Each entry is a popup_item row added to the PopupDivider with id tracks; clicking one
 * dismisses the popup and switches to that entry's activity, replacing the current one.
 */
package cz.quatano.android.vzp.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.VzpApp;
import cz.quatano.android.vzp.activity.InfoActivity;
import cz.quatano.android.vzp.activity.IntroActivity;
import cz.quatano.android.vzp.activity.ProfileActivity;
import cz.quatano.android.vzp.activity.RatingActivity;
import cz.quatano.android.vzp.activity.StationsActivity;

import net.londatiga.android.QuickAction;

public class ActivityBase extends SherlockActivity {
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
		
		// Inflated without a parent, so the popup view is attached only through
		// quickAction.setContentView.
		ViewGroup viewPopup = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_list, null);
		
		viewPopup.findViewById(R.id.arrow_down).setVisibility(View.GONE);
		
		quickAction = new QuickAction(this);
		quickAction.setContentView(viewPopup);
		
		// Below Honeycomb the home view belongs to ActionBarSherlock and has its own id; later
		// versions use the platform id. homeAction serves only as the anchor passed to
		// quickAction.show.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.homeAction = findViewById(R.id.abs__home);
		} else {
			this.homeAction = findViewById(android.R.id.home);
		}
		
		createPopup(this, quickAction, viewPopup);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Any other item is ignored, yet true is still returned, so every menu selection counts as
		// handled.
		if (id == android.R.id.home) {
			quickAction.show(this.homeAction);
		}
		return true;
	}
	
	
	/**
	 * The call order sets the popup order: stations, rating, profile, info. PopupDivider inserts a
	 * divider between each pair of entries.
	 */
	public static void createPopup(Activity activity, QuickAction quickAction, ViewGroup viewPopup) {
		addPopupActivity(activity, R.string.station,  R.drawable.vzp_menu_stations, StationsActivity.class, quickAction, viewPopup);
		addPopupActivity(activity, R.string.rating,   R.drawable.vzp_menu_rating,   RatingActivity.class, quickAction, viewPopup);
		addPopupActivity(activity, R.string.profile,  R.drawable.vzp_menu_account,  ProfileActivity.class, quickAction, viewPopup);
		addPopupActivity(activity, R.string.info,     R.drawable.vzp_menu_info,     InfoActivity.class, quickAction, viewPopup);
	}
	
	/**
	 * The click listener captures the calling activity and popup, so each row acts on the activity
	 * that built the menu.
	 */
	private static void addPopupActivity(final Activity activity, int titleResId, int iconResId, final Class<?> activityClass, final QuickAction quickAction, ViewGroup viewPopup) {
		ViewGroup view = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.popup_item, null);

		((ImageView)view.findViewById(R.id.popup_icon)).setImageResource(iconResId);
		((TextView)view.findViewById(R.id.popup_title)).setText(titleResId);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				quickAction.dismiss();
				// While VzpApp.getProfileGender() is negative, the rating screen is not opened;
				// the empty-profile dialog is shown instead.
				if ((activityClass == RatingActivity.class) && (VzpApp.getProfileGender() < 0)) {
					IntroActivity.showDialogIfEmptyProfile(activity, true);
				} else if (activity.getClass() != activityClass) {
					Intent intent = new Intent(activity, activityClass);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

					activity.startActivity(intent);
					activity.finish();
				}
			}
		});
		
		((PopupDivider)viewPopup.findViewById(R.id.tracks)).addView(view);
	}
	
}
