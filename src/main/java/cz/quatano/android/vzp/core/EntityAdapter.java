package cz.quatano.android.vzp.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adds two extra row kinds to a data list: an empty row when the list is empty, and a progress row
 * after the data while more can load, each only when its layout is given.
 */
public abstract class EntityAdapter extends BaseAdapter {
	private LayoutInflater	inflater;
	private int				progressResId;
	private int				emptyViewResId;
	private EntityList<?>	dataList = null;
	private int				dataViewResId;
	
	
	public EntityAdapter(Activity activity, EntityList<?> dataList, int dataViewResId) {
		this.dataList = dataList;
		this.dataViewResId = dataViewResId;
		this.progressResId = 0;
		this.emptyViewResId = 0;
		
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		int rc = dataList.size();
		// An empty list gives one row only if emptyViewResId is positive, otherwise zero rows; the
		// progress row likewise needs a positive progressResId.
		if (dataList.size() == 0) {
			if (this.emptyViewResId > 0) {
				rc = 1;
			} else {
				rc = 0;
			}
		} else if (!dataList.isAllData() && this.progressResId > 0) {
			rc++;
		}
		return rc;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		Object rc = null;
		// The progress and empty rows have no entity, so getItem returns null for them.
		if (position < this.dataList.size()) {
			rc = this.dataList.get(position);
		}
		return rc;	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row kinds: 1 data, 2 progress, 3 empty, 0 none yet; a recycled view is reused only when
		// its kind matches.
		int kindHolder = 0;
		ViewHolder holder;
		if (convertView != null) {
			if (convertView.getTag() != null) {
				holder = (ViewHolder)convertView.getTag();
				kindHolder = holder.kindHolder;
			}
		}
		if (this.dataList.size() == 0) {
			// No data
			if (kindHolder != 3) {
				convertView = inflater.inflate(this.emptyViewResId, null);
				convertView.setTag(new ViewHolder(3));
			}
		} else if (position < this.dataList.size()) {
			// Normal data
			if (kindHolder != 1) {
				convertView = inflater.inflate(this.dataViewResId, null);
				
				holder = onCreateViewHolder(convertView);
				holder.kindHolder = 1;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Runs for both fresh and recycled data rows, so onFillViewItem must set every field
			// it uses.
			this.onFillViewItem(holder, this.dataList.get(position));
		} else {
			// Progress
			if (kindHolder != 2) {
				convertView = inflater.inflate(this.progressResId, null);
				convertView.setTag(new ViewHolder(2));
			}
		}
		return convertView;
	}

	protected abstract ViewHolder onCreateViewHolder(View view);

	protected abstract void onFillViewItem(ViewHolder holder, Object entityItem);

	
	public static class ViewHolder {
		int kindHolder = 0;
		public ViewHolder() {}
		ViewHolder(int kindHolder) { this.kindHolder = kindHolder; }
	}
	
}
