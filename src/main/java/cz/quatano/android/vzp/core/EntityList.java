/*
 * An ArrayList that tracks paged loading. addSet appends one page and compares the new size with
 * the total count, setting allData once every item is held and otherwise increasing offset. clear
 * resets both, so loading starts over.
 */
package cz.quatano.android.vzp.core;

import java.util.ArrayList;
import java.util.Arrays;

public final class EntityList <T> extends ArrayList<T> {
	private int offset = 0;
	private boolean allData = false;
	private static int DEFAULT_LIMIT = 10;
	private int limit = DEFAULT_LIMIT;

	public final boolean isAllData()      { return this.allData; }
	public final void setAllData()        { this.allData = true; }
	public final boolean canLoadData()    { return (!this.allData && (this.offset == 0)); }

	/**
	 * With totalCount 25 and pages of 10, sizes 10 and 20 leave allData false and raise offset to
	 * 1, then 2; size 25 sets allData. A null page still runs this check.
	 */
	public final void addSet(T[] rc, int totalCount) {
		if (rc != null) {
			this.addAll(Arrays.asList(rc));
		}
		if (this.size() < totalCount) {
			this.allData = false;
			this.offset++;
		} else {
			this.allData = true;
		}
	}

	@Override
	public final void clear() {
		this.offset = 0;
		this.allData = false;
		super.clear();
	}

}
