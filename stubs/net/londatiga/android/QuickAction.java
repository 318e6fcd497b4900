/* Stand-in for londatiga's QuickAction (net.londatiga.android), which is not served: a PopupWindow
 * holding the view the app gives it, shown under an anchor view or, without one, at the window's
 * top-left corner. */
package net.londatiga.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class QuickAction {
	private final Context context;
	private final PopupWindow window;

	public QuickAction(Context context) {
		this.context = context;
		window = new PopupWindow(context);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// A background lets the window show and lets a touch outside it dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setContentView(View view) {
		window.setContentView(view);
	}

	/** Shows the popup under anchor; with no anchor (or one not in a window) at the window's top-left. */
	public void show(View anchor) {
		// Unlike the library's popup, this one has no action items or arrow and is always placed
		// below the anchor, never flipped above it when there is no room below.
		if (window.isShowing()) {
			return;
		}
		if (anchor != null && anchor.getWindowToken() != null) {
			window.showAsDropDown(anchor);
		} else if (context instanceof Activity) {
			View decor = ((Activity) context).getWindow().getDecorView();
			window.showAtLocation(decor, Gravity.TOP | Gravity.LEFT, 0, 0);
		}
	}

	public void dismiss() {
		window.dismiss();
	}
}
