/*
 * A LinearLayout that places a 1-pixel-high, full-width divider coloured with popup_divider
 * between the children added through addView(View).
 */
package cz.quatano.android.vzp.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cz.quatano.android.vzp.R;

public class PopupDivider extends LinearLayout {

	public PopupDivider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopupDivider(Context context) {
		super(context);
	}

	@Override
	public void addView(View view) {
		// No divider goes before the first child, so adding four items gives seven children. The
		// other addView overloads bypass this method.
		int cntChild = getChildCount();
		if (cntChild > 0) {
			View viewDivider = new View(getContext());
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			viewDivider.setLayoutParams(layoutParams);
			viewDivider.setBackgroundResource(R.color.popup_divider);
			super.addView(viewDivider);
		}
		
		super.addView(view);
	}
	
}
