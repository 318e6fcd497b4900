/*
 * Shows one blood donation station: its address, contacts, map pin, weekly opening hours, info
 * text, blood-type checkboxes, home-station toggle and share button. onCreate sets up the action
 * bar and quick-action popup and draws whatever station Data already holds. If the intent carries
 * a "stationId" extra, loadDataRun reloads stations on a worker thread and posts finishDataRun,
 * which selects that station in Data and redraws. refreshUI is the single method that fills every
 * view. The listeners, getOpeningHours and MapOverlay all read the station back from
 * Data.getCurrentStation() rather than from a field.
 */
package cz.quatano.android.vzp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import cz.quatano.android.lib.utils.AppUtils;
import cz.quatano.android.lib.utils.IntentUtils;
import cz.quatano.android.lib.utils.UiUtils;
import cz.quatano.android.vzp.Data;
import cz.quatano.android.vzp.Func;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.core.ActivityBase;
import cz.quatano.android.vzp.entity.BloodTypesEntity;
import cz.quatano.android.vzp.entity.ContactEntity;
import cz.quatano.android.vzp.entity.OpenHourEntity;
import cz.quatano.android.vzp.entity.StationEntity;

import net.londatiga.android.QuickAction;

public class StationDetailActivity extends SherlockMapActivity {
	
	/**
	 * Line separator used to stack the hospital name, street and zip/city in the address text.
	 */
	private final String NL = "\n";
	
	/**
	 * Mirrors Data.isHomeStation for the shown station; set in refreshUI, flipped by btnFavorite,
	 * and read by refreshBtnFavorite to pick which button shows.
	 */
	private boolean isHomeStation=false;
	
	/** Helper widgets */
	private View homeAction;
	private QuickAction quickAction;
	String err="";
	/**
	 * Parsed from the intent extra before the worker starts; finishDataRun selects this id once
	 * loading succeeds, and it stays 0 when no extra was given.
	 */
	int _idStation =0;
	private Button btnAddFavorite;
	private Button btnDelFavorite;
	private MapView mapView;
	
	/**
	 * MapActivity asks this; no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	

	/**
	 * Runs on a worker thread started from onCreate; err is written here and read in finishDataRun,
	 * which is posted back to the UI thread.
	 */
	Runnable loadDataRun = new Runnable() {

		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					setSupportProgressBarIndeterminateVisibility(true);
				}
			});
			
			// A blank return means the load succeeded; any other text makes finishDataRun show the
			// connection error toast.
			err=Data.loadStations();
			Data.setLastKnownLocation(Func.getLastKnownLocation());
			Data.setStationsSort(2);
			
			
			// Views may only be touched on the UI thread, so the result handling is posted there.
			runOnUiThread(finishDataRun); // Finish data loading
		}

	};

	
	Runnable finishDataRun = new Runnable()  {

		public void run() {
			setSupportProgressBarIndeterminateVisibility(false);
			
			// Only a successful load selects _idStation; on failure the screen keeps what onCreate
			// drew from the previous current station.
			if (Func.isBlank(err)) {
				Data.setCurrentStation(_idStation);

				StationEntity s=Data.getCurrentStation();
				// Null when no loaded station matches the id, in which case nothing is redrawn.
				if (s!=null) refreshUI(s);
			} else {
				Toast.makeText(StationDetailActivity.this, R.string.conn_error, Toast.LENGTH_LONG).show();
			}
		}

	};
	
	/**
	 * Action bar item that opens CalendarActivity.
	 */
	private OnMenuItemClickListener donateBloodClick = new OnMenuItemClickListener() {

		public boolean onMenuItemClick(MenuItem item) {
			Intent intent = new Intent(StationDetailActivity.this, CalendarActivity.class);
			startActivity(intent);
			return true;
		}

	};
	
	/**
	 * Attached only by refreshUI, so a current station exists when it is clicked.
	 */
	OnClickListener btnFBSend = new OnClickListener() {

		public void onClick(View v) { 
			//Facebook send
			
			String types="";
			String msg="";
			StationEntity s =Data.getCurrentStation();
			
			BloodTypesEntity bloodTypes = s.getBloodTypes();
			
			// Every type whose flag is false is appended with a trailing comma; with only ap and
			// nm false, types becomes "A+,0-," and the comma stays in the message.
			if (!bloodTypes.ap) types+="A+,";
			if (!bloodTypes.am) types+="A-,";
			if (!bloodTypes.bp) types+="B+,";
			if (!bloodTypes.bm) types+="B-,";
			
			if (!bloodTypes.abp) types+="AB+,";
			if (!bloodTypes.abm) types+="AB-,";
			if (!bloodTypes.np) types+="0+,";
			if (!bloodTypes.nm) types+="0-,";
			
			msg=s.getHospitalName() +", "+s.getStationName()+" nemá dostatek krve skupin/y "+types+". Prosím pomozte!";
			
			// The built text goes to Func.sendToFBWall with this activity as context.
			Func.sendToFBWall(StationDetailActivity.this, msg, true);
		}

	};

	/**
	 * Shared by both the add and remove buttons; the current flag decides which way the home
	 * station is toggled in Data.
	 */
	OnClickListener btnFavorite = new OnClickListener() {
		public void onClick(View v) {
				if (isHomeStation) {
					Data.setHomeStation(Data.getCurrentStation().id,false);
					isHomeStation=false;
					refreshBtnFavorite();
				} else {
					Data.setHomeStation(Data.getCurrentStation().id,true);
					isHomeStation=true;
					refreshBtnFavorite();
				}
		}

	};
	
    /**
     * Keeps exactly one of the two buttons visible, so the user sees only the action that applies.
     */
    private void refreshBtnFavorite() {
		if (isHomeStation) {
			btnAddFavorite.setVisibility(View.GONE);
			btnDelFavorite.setVisibility(View.VISIBLE);
		} else {
			btnAddFavorite.setVisibility(View.VISIBLE);
			btnDelFavorite.setVisibility(View.GONE);
		}
		
	}



	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		// Calls run in this order: layout, action bar, popup, then data, because refreshUI looks
		// up views from the layout.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stations_detail);
		
		// Create action bar
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		ab.setIcon(R.drawable.vzp_ab_icon);
		
		// Inflate popup view
		ViewGroup viewPopup = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_list, null);

		// Disable arrow down image
		viewPopup.findViewById(R.id.arrow_down).setVisibility(View.GONE);

		// Initialize quick action with the popup view
		quickAction = new QuickAction(this);
		quickAction.setContentView(viewPopup);
		
		// Find the home view the popup is anchored to
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			homeAction = this.findViewById(R.id.abs__home);
		else
			homeAction = this.findViewById(android.R.id.home);

		// Hands the activity, quick action and inflated popup view to ActivityBase.createPopup to
		// fill in the popup.
		ActivityBase.createPopup(this, quickAction, viewPopup);

			// With no extras or a blank stationId no reload starts and the screen relies only on
			// the station already in Data.
			if (getIntent().getExtras()!=null) {
				String sid = getIntent().getExtras().getString("stationId");
			
				if (!Func.isBlank(sid)) {
						_idStation = Integer.parseInt(sid);
						
						// The network load runs off the UI thread; its result arrives later
						// through finishDataRun.
						new Thread(loadDataRun).start();
				}
			}  
			
		// Draws immediately from the station already selected, so content appears before the
		// worker finishes and is redrawn when it does.
		StationEntity s = Data.getCurrentStation();
		if (s!=null) {
			refreshUI(s);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// SHOW_AS_ACTION_ALWAYS keeps the item in the bar rather than an overflow menu.
		menu.add(R.string.term).setOnMenuItemClickListener(donateBloodClick)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home icon opens the quick-action popup anchored at the home view found in onCreate;
		// every item returns true.
		if (item.getItemId() == android.R.id.home) {
			quickAction.show(homeAction);
		}

		return true;

	}

	/**
	 * Can run more than once (onCreate and after loading), so each container is cleared before it
	 * is filled again.
	 */
	private void refreshUI(StationEntity station) {
		StringBuilder address = new StringBuilder();
		address.append(station.getHospitalName()+NL);
		address.append(station.getAddress().getStreet()+NL);
		address.append(station.getAddress().getZip()+" ");
		address.append(station.getAddress().getCity());
		
		((TextView)findViewById(R.id.textAddress)).setText(address);
		
		
		// Fill contact box
		int count = station.getContacts().length;
		if (count > 0) 	{
			LinearLayout phoneBox = ((LinearLayout)findViewById(R.id.layoutContactBox));
			phoneBox.removeAllViews();
			
			// Each contact gets its own inflated row; contactItem is final so the click listeners
			// can capture it.
			for (int index = 0; index < count; index++) {
				final ContactEntity contactItem = station.getContacts()[index];
				View view = getLayoutInflater().inflate(R.layout.contact_item, null);

				// Set contact value
				((TextView)view.findViewById(R.id.value)).setText(contactItem.getValue());

				// Set contact action listener
				
				ImageButton btn=((ImageButton)view.findViewById(R.id.btnCall));
				
				// Type codes map to icons: 0 mail, 1 phone, 2 web; a contact with another type
				// keeps the button without an icon or listener.
				if (contactItem.getType()==0) {
					btn.setImageResource(R.drawable.ic_btn_mail);
					btn.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						String mailto = contactItem.getValue();
						
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						// EXTRA_EMAIL expects an array of addresses, so the single value is
						// wrapped.
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailto });
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						startActivity(emailIntent);
						
					}

					});
				}
				
				if (contactItem.getType()==1) {
					btn.setImageResource(R.drawable.ic_btn_phone);
					btn.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Context context = StationDetailActivity.this;
							String phone = contactItem.getValue();
							Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + phone));
							// Checks that some activity handles the dial intent before starting
							// it, showing a toast instead when none does.
							if (IntentUtils.isIntentAvailable(callIntent, context)) {
								context.startActivity(callIntent);
							} else {
								Toast.makeText(context, cz.quatano.android.lib.R.string.no_dial_intent, Toast.LENGTH_LONG).show();
							}
						}

						});
					
				} 

				if (contactItem.getType()==2) {
					btn.setImageResource(R.drawable.ic_btn_web);
					btn.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = IntentUtils.getOpenBrowserIntent(contactItem.getValue());
							startActivity(intent);
						}

						});
					
				}
				// Dividers go only between rows: three contacts add two dividers.
				phoneBox.addView(view);

				// Add divider
				if (index < count - 1)
					phoneBox.addView(getLayoutInflater().inflate(R.layout.widget_divider, null));
			}
		}
		
		// Map height is 300 dp converted to pixels for the current screen density. An activity may
		// hold only one MapView, so a redraw reuses it.
		if (mapView == null)
			mapView = new MapView(this, AppUtils.getMapKey(this));

		// Reused across redraws; it is removed and re-added to the map box with a height of 300 dp
		// in pixels.
		mapView.setClickable(true);
		
		((LinearLayout)findViewById(R.id.layoutMapBox)).removeAllViews();
		((LinearLayout)findViewById(R.id.layoutMapBox)).addView(mapView, new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, (int)UiUtils.dpToPixels(this,300f)));

			
		MapController mc = mapView.getController();


		// GeoPoint takes microdegrees, so a latitude of 50.08 becomes 50080000; the cast truncates
		// any further fraction.
		GeoPoint gp = new GeoPoint((int)(station.getLat()*1E6), (int)(station.getLon()*1E6));
		
		mc.animateTo(gp);
		// Fixed zoom level 10 around the station.
		mc.setZoom(10);
		
		
		
		// The pin drawable follows state() of the blood types: full pin when true, empty pin
		// otherwise.
		MapOverlay mapOverlay = new MapOverlay( station.getBloodTypes().state() ? R.drawable.map_pin_full : R.drawable.map_pin_empty );

		OverlayItem overlayitem = new OverlayItem(gp, null, null);
		
		mapOverlay.addOverlay(overlayitem);

		// Clearing first stops a second refresh from stacking a new pin over the old one.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(mapOverlay);

		// refresh map
		mapView.postInvalidate();

		
		// Fill opening hours box
		LinearLayout openHourBox = (LinearLayout)findViewById(R.id.layoutOpeningHours);
		openHourBox.removeAllViews();
		// Seven rows, index 0 as Monday through 6 as Sunday, matching the pairs read by
		// getOpeningHours.
		for (int index = 0; index < 7; index++) {
			
			View view = getLayoutInflater().inflate(R.layout.opening_hours_item, null);
			TextView textDay=(TextView)view.findViewById(R.id.textDay);

			// Fill views
			int nameId = 0;
			switch (index) {
				case 0: nameId = R.string.monday; break;
				case 1: nameId = R.string.tuesday; break;
				case 2: nameId = R.string.wednesday; break;
				case 3: nameId = R.string.thursday; break;
				case 4: nameId = R.string.friday; break;
				case 5: nameId = R.string.saturday; break;
				case 6: nameId = R.string.sunday; break;
			}
			
			textDay.setText(nameId);
			
			((TextView)view.findViewById(R.id.textMorning)).setText(getOpeningHours(index, true));
			((TextView)view.findViewById(R.id.textAfternoon)).setText(getOpeningHours(index, false));

			// Add new view
			openHourBox.addView(view);
		}
		
	
		// Fill info box
		LinearLayout infoBox = (LinearLayout)findViewById(R.id.layoutInfoBox);
		// The caption and the box are hidden together when the info text is blank.
		if (Func.isBlank(station.getDetailInfo())) {

			findViewById(R.id.textInfoCaption).setVisibility(View.GONE);
			infoBox.setVisibility(View.GONE);
		} else {
			findViewById(R.id.textInfoCaption).setVisibility(View.VISIBLE);
			infoBox.setVisibility(View.VISIBLE);
			((TextView)infoBox.findViewById(R.id.textInfo)).setText(station.getDetailInfo());
		}
		
	
		

		((CheckedTextView) findViewById(R.id.checkAPlus)).setChecked(station.getBloodTypes().ap);
		((CheckedTextView) findViewById(R.id.checkAMinus)).setChecked(station.getBloodTypes().am);
		((CheckedTextView) findViewById(R.id.checkBPlus)).setChecked(station.getBloodTypes().bp);
		((CheckedTextView) findViewById(R.id.checkBMinus)).setChecked(station.getBloodTypes().bm);
		((CheckedTextView) findViewById(R.id.checkABPlus)).setChecked(station.getBloodTypes().abp);
		((CheckedTextView) findViewById(R.id.checkABMinus)).setChecked(station.getBloodTypes().abm);
		((CheckedTextView) findViewById(R.id.checkNullPlus)).setChecked(station.getBloodTypes().np);
		((CheckedTextView) findViewById(R.id.checkNullMinus)).setChecked(station.getBloodTypes().nm);
		

		// Re-read from Data each time so the buttons match the stored home station.
		isHomeStation = Data.isHomeStation(station.id);
		
		// Set favorite button listener
		btnAddFavorite = (Button) findViewById(R.id.btnAddFavorite);
		btnAddFavorite.setOnClickListener(btnFavorite);
		btnDelFavorite = (Button) findViewById(R.id.btnDelFavorite);
		btnDelFavorite.setOnClickListener(btnFavorite);
		
		
		refreshBtnFavorite();
		
        // The share button is shown and wired only when state() is false; otherwise it is hidden.
        if (station.getBloodTypes().state()) {
        	findViewById(R.id.btnShareInfo).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnShareInfo).setVisibility(View.VISIBLE);
            findViewById(R.id.btnShareInfo).setOnClickListener(btnFBSend);
        }	
		
	}
	
	
	/**
	 * Open hours hold two entries per day, morning at 2*index and afternoon at 2*index+1, so
	 * Wednesday (2) reads entries 4 and 5.
	 */
	private String getOpeningHours(int index, boolean isInMorning) {
		String result = "";
		try {
			OpenHourEntity[] ohe = Data.getCurrentStation().getOpenHours();
			
			OpenHourEntity om = ohe[(index*2)];
			OpenHourEntity af = ohe[(index*2)+1];
		
			// If either half has a time, each half shows its own time; if neither does, only the
			// morning column shows the closed text and the afternoon stays empty.
			if (om.isTime() || af.isTime()) {
				if (isInMorning) {
					result = om.getTime();
				} else {
					result = af.getTime();
				}
			} else if (isInMorning) {
				result = getString(R.string.closed);
			}
		} catch (Exception e) {}

		return result;
	}
	
	
	/**
	 * Holds at most one item; size() reports 0 or 1 and createItem ignores the index and returns
	 * that item.
	 */
	final class MapOverlay extends ItemizedOverlay<OverlayItem> {

		OverlayItem overlayItem = null;

		public MapOverlay(int mapIcon) {

			// boundCenterBottom sets the drawable bounds so its bottom center sits on the point,
			// putting the pin tip on the station.
			super(boundCenterBottom(StationDetailActivity.this.getResources().getDrawable(mapIcon)));

		}

		public final void addOverlay(OverlayItem overlay) {

			overlayItem = overlay;

			// populate() must run after the item is set, so ItemizedOverlay reads size() and
			// createItem() again.
			populate();

		}

		@Override
		protected final OverlayItem createItem(int i) {

			return overlayItem;

		}

		public final int size() {

			return overlayItem != null ? 1 : 0;

		}

		@Override
		public final boolean onTouchEvent(MotionEvent me, MapView mv) {

			// Reacts to any finger lift the overlay receives, not only one on the pin.
			if (me.getAction() == MotionEvent.ACTION_UP) {

				// Open the station position in an external map application
				StationEntity station = Data.getCurrentStation();
				if (station != null) {
					Context context = StationDetailActivity.this;
					Double lat = station.getLat();
					Double lon = station.getLon();
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
					if (IntentUtils.isIntentAvailable(intent, context)) {
						context.startActivity(intent);
					} else {
						Toast.makeText(context, cz.quatano.android.lib.R.string.no_map_intent, Toast.LENGTH_LONG).show();
					}
				}

			}

			// Returning true marks every touch event as handled by this overlay.
			return true;

		}

	}
}
