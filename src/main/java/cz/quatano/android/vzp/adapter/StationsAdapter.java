/*
 * Binds StationEntity items to rows from the stations_item layout, showing hospital name, station
 * name, a tube icon and the distance. EntityAdapter calls onCreateViewHolder once for each freshly
 * inflated row and onFillViewItem for each data position. The StationHolder therefore keeps the
 * view lookups across reused rows.
 */
package cz.quatano.android.vzp.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.vzp.Data;
import cz.quatano.android.vzp.Func;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.core.EntityAdapter;
import cz.quatano.android.vzp.core.EntityList;
import cz.quatano.android.vzp.entity.StationEntity;

public final class StationsAdapter extends EntityAdapter {

	public StationsAdapter(Activity activity, EntityList<?> dataList) {
		super(activity, dataList, R.layout.stations_item);
	}

	@Override
	protected final ViewHolder onCreateViewHolder(View view) {
		StationHolder holder = new StationHolder();
		
		holder.imgBloodState = (ImageView)view.findViewById(R.id.imgBloodState);
		holder.txtHospitalName = (TextView)view.findViewById(R.id.txtHospitalName);
		holder.txtStationName = (TextView)view.findViewById(R.id.txtStationName);
		holder.textDistance = (TextView)view.findViewById(R.id.textDistance);

		return holder;
	}

	@Override
	protected final void onFillViewItem(ViewHolder viewHolder, Object entityItem) {
		StationHolder holder = (StationHolder)viewHolder;
		StationEntity station = (StationEntity)entityItem;
		
		holder.txtHospitalName.setText(station.getHospitalName());
		holder.txtStationName.setText(station.getStationName());
		
		// The icon is one of four drawables chosen by two flags: whether the station is the home
		// station, and whether its blood types report state() true. For example, home and true
		// gives ic_tube_home_full, while not home and false gives ic_tube_empty.
		boolean homeStation = Data.isHomeStation(station.id);
		if (station.getBloodTypes().state()) {
			holder.imgBloodState.setImageResource(homeStation ? R.drawable.ic_tube_home_full : R.drawable.ic_tube_full);
		} else {
			holder.imgBloodState.setImageResource(homeStation ? R.drawable.ic_tube_home_empty : R.drawable.ic_tube_empty);
		}
		
		// Distance text comes from Func.distanceToUnitString. Every bound row sets all four views,
		// so a reused row keeps nothing from the station it showed before.
		holder.textDistance.setText(Func.distanceToUnitString(station.getDistance()));
	}

	
	private final class StationHolder extends ViewHolder {
		ImageView imgBloodState;
		TextView txtHospitalName;
		TextView txtStationName;
		TextView textDistance;
	}

}
