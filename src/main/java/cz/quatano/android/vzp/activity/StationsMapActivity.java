/*
 * Shows every station from Data as a pin on a Google map, with a full or an empty pin depending on
 * the state of the station's blood types, and a balloon tap opens the station detail. onCreate
 * builds a quick-action popup anchored to the action-bar home view, creates the MapView as the
 * content view, adds the station overlay and then the my-location overlay, first centring on the
 * last known GPS fix if there is one. Location tracking on that overlay is switched on only
 * between onResume and onPause. The menu toggles satellite mode through isSatelliteMode and
 * re-centres through goToMyLocation.
 */
package cz.quatano.android.vzp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import cz.quatano.android.lib.utils.AppUtils;
import cz.quatano.android.lib.utils.LocationUtils;
import cz.quatano.android.lib.utils.VariableUtils;
import cz.quatano.android.vzp.Data;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.core.ActivityBase;
import cz.quatano.android.vzp.core.EntityList;
import cz.quatano.android.vzp.entity.StationEntity;

import java.util.List;

import net.londatiga.android.QuickAction;

public class StationsMapActivity extends SherlockMapActivity {

	protected MapView mapView;
	private QuickAction quickAction;
	private View homeAction;
	/**
	 * Replaced in onCreate by Data.getStationList(); MapOverlay reads this field for both its item
	 * count and its items.
	 */
	private EntityList<StationEntity> stationList = new EntityList<StationEntity>();
	
	private MyLocationOverlay mLocationOverlay;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled( true );
		actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE );
		actionBar.setTitle( R.string.station );
		
		// ACTIVITY POPUP WINDOW
		ViewGroup viewPopup = (ViewGroup) getLayoutInflater().inflate( R.layout.popup_list, null );
        View arrow = viewPopup.findViewById( R.id.arrow_down );
        arrow.setVisibility( View.GONE );
        
        // Create quickaction
        quickAction = new QuickAction( this );
        quickAction.setContentView( viewPopup );
        
        // Search for action bar home button resource
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
        	homeAction = findViewById( R.id.abs__home );
        else
        	homeAction = findViewById( android.R.id.home );
        
        // homeAction is the anchor used when the home button is tapped. Before Honeycomb,
        // ActionBarSherlock draws the bar itself, so its own home id is looked up instead of the
        // platform one.
        ActivityBase.createPopup( this, quickAction, viewPopup );
		
		// MAP 
		
		stationList = Data.getStationList();
		mapView = new MapView( this, AppUtils.getMapKey( this ) );
		setContentView( mapView );
		mapView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT ) );
		
		mapView.setClickable( true );
		mapView.setBuiltInZoomControls( true );
		
		// The MapOverlay constructor calls populate, which reads stationList, so stationList must
		// be assigned before this line.
		MapOverlay mapOverlay = new MapOverlay();
		List<Overlay> listOfOverlays = mapView.getOverlays();
		listOfOverlays.add( mapOverlay );
		
		// Add my location overlay
        mLocationOverlay = new MyLocationOverlay( this, mapView );
        
        // Animate to my last Gps location
        Location myLoc = LocationUtils.getLastKnownGps( this );
        if ( myLoc != null ) {
	        // GeoPoint takes microdegrees, so each coordinate is multiplied by 1E6 and truncated.
	        // For example, a latitude of 50.0875 becomes 50087500.
	        GeoPoint point = new GeoPoint( ( (int) ( myLoc.getLatitude() * 1E6 ) ),
					( (int) ( myLoc.getLongitude() * 1E6 ) ) );
	        mapView.getController().animateTo( point );
        }
	    
	    // Overlays are drawn in list order, so adding this one last draws the location marker
	    // above the station pins.
	    listOfOverlays.add( mLocationOverlay );
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Location updates run only while the activity is in the foreground and are turned off
	    // again in onPause.
	    mLocationOverlay.enableMyLocation();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    mLocationOverlay.disableMyLocation();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public boolean onOptionsItemSelected( MenuItem item ) {
		// Only the home button has an action here: it opens the quick-action popup at homeAction.
		// True is returned for every item.
		switch ( item.getItemId() ) {
			case android.R.id.home:
				quickAction.show( homeAction );
				break;
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		
		MenuItem item;
		
		// Satellite mode
		item = menu.add( R.string.satellite_map_mode );
		item.setIcon( R.drawable.ic_action_dialog_map ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
		item.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick( MenuItem item ) {
				
				// Swap map mode
				mapView.setSatellite( isSatelliteMode.value = !isSatelliteMode.value );
				return true;
			}
		});
		
		// My location
		item = menu.add( R.string.my_location );
		item.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
		item.setIcon( R.drawable.ic_action_mylocation );
		item.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick( MenuItem item ) {
				goToMyLocation();
				return true;
			}
		});

		return super.onCreateOptionsMenu( menu );
	}
	
	// Satellite mode inside map boolean
	VariableUtils.Boolean isSatelliteMode = new VariableUtils.Boolean();
	
	/**
	 * Prefers the overlay's live fix and falls back to the last known GPS location, converted to
	 * microdegrees. If neither exists, the map stays where it is.
	 */
	public final void goToMyLocation(){
	        GeoPoint myLoc = mLocationOverlay.getMyLocation();
	        
	        // GPS retry code
	        GeoPoint gp = null;
	        if( myLoc == null ){
	        	Location myFix = LocationUtils.getLastKnownGps( this );
	        	if ( myFix != null )
	        		gp = new GeoPoint( ( (int) ( myFix.getLatitude() * 1E6 ) ), ( (int) ( myFix.getLongitude() * 1E6 ) ) );
	        }
	        else
	        	gp = myLoc;
	        
	        if ( gp != null )
	        	mapView.getController().animateTo( gp );
	}
	
	/**
	 * Station map overlay
	 *
	 */
	final class MapOverlay extends BalloonItemizedOverlay<OverlayItem> {
		
		Drawable fullPin = null;
		Drawable emptyPin = null;

		public MapOverlay() {
			// The base class needs a default marker; boundCenter places each drawable's centre on
			// its point.
			super( boundCenter( getResources().getDrawable( R.drawable.map_pin_full) ), StationsMapActivity.this.mapView );
			fullPin = boundCenter( getResources().getDrawable( R.drawable.map_pin_full ) );
			emptyPin = boundCenter( getResources().getDrawable( R.drawable.map_pin_empty ) );
			// populate reads size and calls createItem for each index, so it must run after both
			// pins are ready.
			populate();
		}

		@Override
		protected OverlayItem createItem( int i ) {

			// Item index i is the index in stationList, and onBalloonTap relies on the same index
			// to find the tapped station.
			StationEntity st = stationList.get( i );

			GeoPoint gp = new GeoPoint( (int) ( st.getLat() * 1e6 ),
					(int) ( st.getLon() * 1e6 ) );
			OverlayItem item = new OverlayItem( gp, st.getHospitalName(), st.getStationName() );

			// A true state() gives the full pin; anything else gives the empty pin.
			if ( st.getBloodTypes().state() )
				item.setMarker( fullPin );
			else 
				item.setMarker( emptyPin );
			
			return item;
		}

		public int size() {
			return stationList.size();
		}

		public boolean onTouchEvent( MotionEvent e, MapView m ) {
			return super.onTouchEvent( e, m );
		}

		protected boolean onBalloonTap( int index, OverlayItem item ) {
			
			// The tapped station's id is stored in Data before the detail activity starts, which
			// is how that activity learns which station to show.
			Data.setCurrentStation( stationList.get( index ).id );
			
			Intent intent = new Intent( StationsMapActivity.this, StationDetailActivity.class );
			startActivity( intent );

			return super.onBalloonTap( index, item );
		}
	}
}
