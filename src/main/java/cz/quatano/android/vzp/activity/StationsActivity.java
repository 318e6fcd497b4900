/*
 * Shows the station list narrowed by a blood-type filter bitmask and a search text, both kept in
 * the shared Data store, and opens the station detail, the map, a filter dialog or a sort dialog
 * from the action bar. Every change path (typing, the filter dialog's OK or cancel, a sort choice)
 * first writes into Data and then calls refreshData, which rebuilds dataList from
 * Data.getStationList and sets a new adapter. Typing is debounced through the handler so that a
 * pause in typing triggers a single rebuild. filterIconRefresh dereferences filterItem, so it
 * works only after onCreateOptionsMenu has created the menu.
 */
package cz.quatano.android.vzp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import cz.quatano.android.lib.utils.StringUtils;
import cz.quatano.android.vzp.Data;
import cz.quatano.android.vzp.Func;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.adapter.StationsAdapter;
import cz.quatano.android.vzp.core.EntityList;
import cz.quatano.android.vzp.core.ListActivityBase;
import cz.quatano.android.vzp.entity.StationEntity;

public class StationsActivity extends ListActivityBase {
	
	// Handler is here for delayed search call
	private Handler handler;
	
	// Menu items
	private MenuItem searchItem, filterItem, sortItem, mapItem;
	private EditText editSearch;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.stations_activity );		
		getSupportActionBar().setTitle( R.string.station );
		
		// Created before any menu exists, because the search TextWatcher posts to it as soon as
		// text changes.
		handler = new Handler();
		
		// Initial stations fill in
		refreshData();
	}

	@Override 
	public boolean onCreateOptionsMenu( Menu menu ) {
		
		// Map
		mapItem = menu.add( R.string.map );
		mapItem.setOnMenuItemClickListener( mapMenuClick ).
		setIcon( R.drawable.vzp_ab_map ).
		setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
		
		// Filter
		filterItem = menu.add( R.string.filter );
		filterItem.setOnMenuItemClickListener( filterMenuClick ).
		setIcon( R.drawable.vzp_ab_filter ).
		setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
		// Called only here, right after filterItem is assigned, so the icon already reflects a
		// filter kept in Data from an earlier visit.
		filterIconRefresh();

		// Sort
		sortItem = menu.add( R.string.sort );
		sortItem.setOnMenuItemClickListener( sortMenuClick ).
		setIcon( R.drawable.vzp_ab_sort ).
		setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
		
		// Search
		searchItem = menu.add( R.string.search );
		searchItem.setIcon( R.drawable.vzp_ab_search );
		searchItem.setActionView( R.layout.stations_search );
		// COLLAPSE_ACTION_VIEW shows the item as an icon that expands into the search field from
		// the stations_search layout, which fires the expand listener below.
		searchItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
		
		editSearch = (EditText) searchItem.getActionView().findViewById( R.id.editSearch );
		
		// Search delayed call
		editSearch.addTextChangedListener( new TextWatcher() {
			
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
				// The text is stored in Data at once, so refreshData reads the latest text
				// whenever the delayed runnable finally runs.
				Data.setStationSearch( editSearch.getText().toString() );
				
				// Make new delayedCall (refreshing data after x milliseconds)
				handler.removeCallbacks( searchCallRunnable );
				// Removing the pending runnable before posting restarts the 500 ms wait on each
				// keystroke. For example, typing three letters 200 ms apart leads to one refresh,
				// 500 ms after the third letter.
				handler.postDelayed( searchCallRunnable, 500 );
			}

			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
			public void afterTextChanged( Editable s ) {}
		});
		
		// Hide unnecessary icons while typing
		searchItem.setOnActionExpandListener( new MenuItem.OnActionExpandListener() {
			public boolean onMenuItemActionExpand( MenuItem item ) {
				filterItem.setVisible( false );
				sortItem.setVisible( false );
				mapItem.setVisible( false );
				
				// Restores the stored search text into the field. setText also fires
				// onTextChanged, which schedules a refresh with that same text.
				editSearch.setText( Data.getStationSearch() );
				editSearch.requestFocus();
				
				InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
				imm.showSoftInput( editSearch, InputMethodManager.SHOW_IMPLICIT );
				
				return true;
			}
			
			public boolean onMenuItemActionCollapse( MenuItem item ) {
				filterItem.setVisible( true );
				sortItem.setVisible( true );
				mapItem.setVisible( true );
				
				// Hides the keyboard through the window token of the view that currently has
				// focus.
				View view = getWindow().getCurrentFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
				
				return true;
			}
		});
		
		return true;
	}
	
	/**
	 * Refresh filtered data
	 */
	Runnable searchCallRunnable = new Runnable() {
		public void run() {
			refreshData();
		}
	};
	
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog d;
		
		// The ids match the showDialog calls in filterMenuClick (2) and sortMenuClick (3).
		switch( id )
        {
        // Filter dialog
        case 2:
        	d = new AlertDialog.Builder( new ContextThemeWrapper( this, R.style.NormalAlertDialog ) )
        	.setIcon( R.drawable.vzp_ab_filter )
        	.setTitle( R.string.filter )
        	.setMultiChoiceItems( R.array.blood_type, Data.getStationsFilter(), new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick( DialogInterface dialog, int which, boolean isChecked ) {
					// Each checkbox writes straight into the boolean array held by Data, so the
					// change is already stored before OK or cancel.
					Data.getStationsFilter()[which] =  isChecked;
				}
			})
            .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                // Because the checkbox edits are already in Data, both OK and cancel just rebuild
                // the list and update the icon; cancel does not undo them.
                public void onClick( DialogInterface dialog, int whichButton ) {
                	refreshData();
                	filterIconRefresh();
                }
            })
            .setOnCancelListener( new DialogInterface.OnCancelListener() {
				public void onCancel( DialogInterface dialog ) {
					refreshData();
					filterIconRefresh();
				}
            })
            .create();
            break;
        // Sorting dialog
        case 3:
        	d = new AlertDialog.Builder( new ContextThemeWrapper( this, R.style.NormalAlertDialog ) )
        	.setIcon( R.drawable.vzp_ab_sort )
        	.setTitle( R.string.sort )
            .setSingleChoiceItems( R.array.sorting_stations_items, 
            		Data.getStationsSort(), new DialogInterface.OnClickListener() {
            	public void onClick( DialogInterface dialog, int item ) {
            		// The choice is stored in Data before the rebuild. dismissDialog is needed
            		// because picking a single-choice item does not close the dialog.
            		Data.setStationsSort( item );
                    refreshData();
                    dismissDialog( 3 );
            	}
            })
            .create();
            break;
        default:
        	d = super.onCreateDialog(id);
        	break;
        }

		return d;
	}
	
	/**
	 * Map menu item click
	 */
	private MenuItem.OnMenuItemClickListener mapMenuClick = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick( MenuItem item ) {
			Intent intent = new Intent( StationsActivity.this, StationsMapActivity.class );
			startActivity( intent );

			return true;
		}
	};
	
	/**
	 * Sort menu item click
	 */
	private MenuItem.OnMenuItemClickListener sortMenuClick = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick( MenuItem item ) {
			showDialog( 3 );
			return true;
		}
	};
	
	/**
	 * Filter menu item click
	 */
	private MenuItem.OnMenuItemClickListener filterMenuClick = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick( MenuItem item ) {
			showDialog( 2 );
			return true;
		}
	};
	
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id ) {
		// The position indexes dataList directly because the adapter is built from that same list
		// in refreshData.
		Data.setCurrentStation( dataList.get( position ).id );
		Intent intent = new Intent( this, StationDetailActivity.class );	
		startActivity( intent );
	
		super.onListItemClick(l, v, position, id);
	}

	// Data setup
	private EntityList<StationEntity> dataList = new EntityList<StationEntity>();

	/**
	 * Refresh data list after list or filter change 
	 */
	final void refreshData() {
		boolean isValid = true;
		
		// A mask of 0 means no blood type is selected, and then the blood-type test is skipped and
		// every station passes it.
		int filterMask = Data.getStationsFilterMask();

		// Rebuild dataList
		dataList.clear();
		// The search text is unaccented and upper-cased once, outside the loop, and compared
		// against each station's upper-cased toString.
		String searchText = StringUtils.unAccent( Data.getStationSearch() ).toUpperCase();
		for ( StationEntity stationEntity : Data.getStationList() ) {
			isValid = true;
			
			// A station passes when its mask shares at least one bit with the filter. For example,
			// filter 5 (bits 1 and 4) against station 4 gives 4 & 5 = 4 and passes, while station
			// 2 gives 0 and is dropped.
			if ( filterMask > 0 )
				isValid = ( ( stationEntity.getBloodTypes().getFilterMask() & filterMask ) > 0 );
			// The text test runs only for stations still valid and only when the search text is
			// not blank.
			if( isValid && !Func.isBlank( searchText ) ) 
				isValid = stationEntity.toString().toUpperCase().contains( searchText );

			if ( isValid )
				dataList.add( stationEntity );
		}
		dataList.setAllData();

		// Set adapter
		setListAdapter( new StationsAdapter( this, dataList ) );
	}
	
	/**
	 * Set filter icon according filter values
	 */
	final void filterIconRefresh(){
		// Any set bit in the filter mask switches to the "applied" icon; a mask of 0 restores the
		// plain one.
		if ( Data.getStationsFilterMask() > 0 )
			filterItem.setIcon( R.drawable.vzp_ab_filter_applied );
		else 
			filterItem.setIcon( R.drawable.vzp_ab_filter );
	}
}
