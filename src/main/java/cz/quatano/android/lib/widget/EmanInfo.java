/*
 * Compound view that inflates the eman_info layout, makes its logo open a URL taken from string
 * resources, and appends the app's version name and code to a text view. Both constructors call
 * init, which builds everything. The inflated layout is attached only outside the layout editor's
 * edit mode, so the editor preview shows an empty frame.
 */
package cz.quatano.android.lib.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.quatano.android.lib.R;
import cz.quatano.android.lib.utils.AppUtils;
import cz.quatano.android.lib.utils.IntentUtils;

public class EmanInfo extends FrameLayout {

    public EmanInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public EmanInfo(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so nothing is shown until the addView call below attaches it.
        ViewGroup inflatedLayout = (ViewGroup) inflater.inflate(R.layout.eman_info, null);

        ImageView logo = (ImageView) inflatedLayout.findViewById(R.id.imgLogoEman);
        logo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getContext();
                Intent intent = IntentUtils.getOpenBrowserIntent(getContext().getString(R.string.eman_url));
                // The browser intent is started only when IntentUtils.isIntentAvailable accepts
                // it; otherwise a long toast with the no_browser_intent text is shown.
                if (IntentUtils.isIntentAvailable(intent, context)) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.no_browser_intent, Toast.LENGTH_LONG)
                    .show();
                }
            }
        });

        // AppUtils is not called in edit mode, and the child layout is added only here.
        if (! isInEditMode() ) {
            TextView version = (TextView) inflatedLayout.findViewById(R.id.version);
            String versionName = AppUtils.getVersionName(getContext());
            int versionNumber = AppUtils.getVersionCode(getContext());
            // Appends to the text already in the layout, so name 1.2 with code 7 adds " 1.2 (7)".
            version.append(" " + versionName + " (" + versionNumber + ")");

            addView(inflatedLayout);
        }
    }
}
