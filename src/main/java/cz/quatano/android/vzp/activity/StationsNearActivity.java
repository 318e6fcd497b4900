/*
 * Lists stations that suit the user's profile blood type and rebuilds the list on every onResume.
 * Stations that are not home stations are filtered by a one-bit mask taken from the profile and
 * sorted by ascending distance. Home stations are then appended and moved to the top of the list.
 * Tapping a row stores that station's id in Data and opens its detail.
 */
package cz.quatano.android.vzp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cz.quatano.android.vzp.Data;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.VzpApp;
import cz.quatano.android.vzp.adapter.StationsAdapter;
import cz.quatano.android.vzp.core.EntityList;
import cz.quatano.android.vzp.core.ListActivityBase;
import cz.quatano.android.vzp.entity.StationEntity;

import java.util.Collections;
import java.util.Comparator;

public class StationsNearActivity extends ListActivityBase {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.stations_activity );
		getSupportActionBar().setTitle( R.string.station_near );
	}
	
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id ) {
		// The position indexes entityList because the adapter is built from it in onResume.
		Data.setCurrentStation( entityList.get( position ).id );
		Intent intent = new Intent( this, StationDetailActivity.class );	
		startActivity( intent );

		super.onListItemClick( l, v, position, id );
	}
	
	// Data setup
	private EntityList<StationEntity> entityList = new EntityList<StationEntity>();

		@Override
		protected void onResume() {
			// Clearing first keeps repeated resumes from adding the same stations twice.
			entityList.clear();
			entityList.setAllData();
			
			// Profile values 0 to 7 map to a single bit, 1 shifted left by the value; for example,
			// 3 gives 8. Any other value leaves the mask at 0.
			int profile_blood_type = VzpApp.getProfileBloodType();

			// Convert a blood type to int filter mask
			int filterMask = 0;
			switch ( profile_blood_type ) {
				case 0:
					filterMask = 1;
					break;
				case 1:
					filterMask = 2;
					break;
				case 2:
					filterMask = 4;
					break;
				case 3:
					filterMask = 8;
					break;
				case 4:
					filterMask = 16;
					break;
				case 5:
					filterMask = 32;
					break;
				case 6:
					filterMask = 64;
					break;
				case 7:
					filterMask = 128;
					break;
			}
			
			// Add stations according filtration
			for ( StationEntity stationEntity : Data.getStationList() )
			{			
				// Get blood types
				int stationBloodTypes = stationEntity.getBloodTypes().getFilterMask();
				
				// Skip home stations
				if ( Data.isHomeStation( stationEntity.id ) ) continue;	
				
				// For profiles 0 to 7 a station needs that blood type's bit. For 8 and above, any
				// station with at least one blood-type bit is accepted. A negative profile value
				// leaves the mask at 0, so no station is added.
				if ( profile_blood_type < 8 )
				{
					if ( ( stationBloodTypes & filterMask ) > 0 )
						entityList.add( stationEntity );
				}
				else
				{
					if ( stationBloodTypes > 0 )
						entityList.add( stationEntity );
				}
			}
			
			// Sort by distance
	        Collections.sort( entityList, new Comparator<StationEntity>() {
	            public int compare( StationEntity lhs, StationEntity rhs ) {
	                // Orders by ascending distance, and equal distances compare as 0.
	                return lhs.getDistance() > rhs.getDistance() ? 1 : (lhs.getDistance() < rhs.getDistance() ) ? -1 : 0;
	            }
	        });
	        
	        // Add home stations
			for ( StationEntity stationEntity : Data.getHomeStationList() )
				entityList.add( stationEntity );		        
	        
	        // Sort home stations on top
	        Collections.sort( entityList, new Comparator<StationEntity>() {
	            // Puts a home station before a non-home one. Collections.sort is stable, so the
	            // non-home stations keep their distance order and the home stations keep the order
	            // of Data.getHomeStationList().
	            public int compare( StationEntity lhs, StationEntity rhs ) {
	                return ( Data.isHomeStation( rhs.id ) ? 1 : 0 ) - ( Data.isHomeStation( lhs.id ) ? 1 : 0 );
	            }
	        });
	
			// Set adapter
			setListAdapter( new StationsAdapter( this, entityList ) );
			
			// Called only after the new adapter is set.
			super.onResume();
		};
}
