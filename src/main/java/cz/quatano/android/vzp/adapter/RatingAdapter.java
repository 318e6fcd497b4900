/*
 * Binds RatingEntity items to rows inflated from the rating_item layout, for a list backed by an
 * EntityList. EntityAdapter inflates the layout and calls onCreateViewHolder once for each new row
 * view, which caches the three view lookups in a RatingHolder. It then calls onFillViewItem for
 * each data position to copy the name, description and icon into those views.
 */
package cz.quatano.android.vzp.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.core.EntityAdapter;
import cz.quatano.android.vzp.core.EntityList;
import cz.quatano.android.vzp.entity.RatingEntity;

public final class RatingAdapter extends EntityAdapter {

	public RatingAdapter(Activity activity, EntityList<?> dataList) {
		super(activity, dataList, R.layout.rating_item);
	}

	@Override
	protected final ViewHolder onCreateViewHolder(View view) {
		RatingHolder holder = new RatingHolder();
		
		holder.imgRatingState = (ImageView)view.findViewById(R.id.imgRatingState);
		holder.txtRatingName = (TextView)view.findViewById(R.id.txtRatingName);
		holder.txtRatingDesc = (TextView)view.findViewById(R.id.txtRatingDesc);

		return holder;
	}

	@Override
	protected final void onFillViewItem(ViewHolder viewHolder, Object entityItem) {
		// Both casts assume the holder came from onCreateViewHolder and the list holds only
		// RatingEntity objects; any other element throws ClassCastException.
		RatingHolder holder = (RatingHolder)viewHolder;
		RatingEntity ratingEntity = (RatingEntity)entityItem;
		
		holder.txtRatingName.setText(ratingEntity.name);
		holder.txtRatingDesc.setText(ratingEntity.desc);
		holder.imgRatingState.setImageDrawable(ratingEntity.icon);
	}

	
	private final class RatingHolder extends ViewHolder {
		ImageView imgRatingState;
		TextView txtRatingName;
		TextView txtRatingDesc;
	}

}
