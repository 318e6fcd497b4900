/*
 * Vertical LinearLayout that keeps styling settings for table rows: text size, divider color and
 * padding, confirmation images, row background, paddings, minimal row height and bold names. The
 * XML constructor reads textSize, divider and dividerPadding from the android namespace, and then
 * init creates the row cache and the inflater. The padding and minimal height setters store their
 * values and at once reapply them to every view in the rows cache. The other setters only store a
 * value, converted in some cases, for later use.
 */
package cz.quatano.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cz.quatano.android.lib.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class TableView extends LinearLayout {

    private LayoutInflater mInflater;
    /**
     * Text size in sp, 16 until the XML textSize or setTextSizeSpDimension changes it.
     */
    private float mTextSizeSp = 16;
    /**
     * Both stay -1 until an XML attribute or a setter supplies a value.
     */
    private int mDividerColor = -1, mDividerPaddingPx = -1;
    /**
     * Resource ids stored by setConfirmImages and setRowBackground, -1 until set.
     */
    private int yesResId = -1, noResId = -1, bgRowResId = -1;
    private int paddingRowLeft, paddingRowTop, paddingRowBottom, paddingRowRight;
    /**
     * Minimal row height in pixels; while it is -1, applyRowAttributes leaves row heights
     * unchanged.
     */
    private int rowHeight = -1;
    /**
     * Views that receive the row padding and minimal height; init creates this list.
     */
    private List<View> rows; /* cache */
    private boolean isNameBold = false;

    public TableView(Context context) {
        super(context);
        init();
    }
  
    public void setIsNameBold(boolean isNameBold) {
        this.isNameBold = isNameBold;
    }
    
    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A textSize given as a resource reference is read as pixels and converted to sp, so 32px
        // at scaledDensity 2 becomes 16.
        int textSizeResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textSize", -1);
        if (textSizeResId != -1) {
            mTextSizeSp = UiUtils.pixelsToSp(getContext(), getContext().getResources().getDimension(textSizeResId));
        } else {
            String textSize = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
            // Otherwise a literal such as "14sp" is parsed from the text before "sp", which gives
            // 14; a value in any other unit keeps the default of 16.
            if (textSize != null && textSize.contains("sp")) {
                //this is a hack, but it works
                mTextSizeSp = Float.valueOf(textSize.substring(0, textSize.indexOf("sp")));
            }
        }
        int dividerColorResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "divider", -1);
        // Only a resource reference is read for divider, so a literal color in XML leaves
        // mDividerColor at -1.
        if (dividerColorResId != -1) {
            mDividerColor = getContext().getResources().getColor(dividerColorResId);
        } 
        int dividerPaddingResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dividerPadding", -1); 
        if (dividerPaddingResId != -1) {
            setDividerPaddingPx((int)getContext().getResources().getDimension(dividerPaddingResId));
        } else {
            String dividerPadding = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dividerPadding");
            // A literal dividerPadding is accepted only in dip: "8dip" at density 2 becomes 16px,
            // which setDividerPaddingPx halves to 8.
            if (dividerPadding != null && dividerPadding.contains("dip")) {
                //this is a hack, but it works
                String dividerPaddingText = dividerPadding.substring(0, dividerPadding.indexOf("dip"));
                setDividerPaddingPx((int)UiUtils.dpToPixels(getContext(), Float.valueOf(dividerPaddingText)));
            }
        }
        // init runs after the attributes are parsed in this constructor, and it does not touch the
        // fields set above.
        init();
    }

    private void init() {
        rows = new ArrayList<View>();
        setOrientation(LinearLayout.VERTICAL);
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setConfirmImages(int yes, int no) {
        yesResId = yes;
        noResId = no;
    }

    /**
     * Sets the current minimal height (skipped while it is -1) and the four paddings on each
     * cached row. Rows that are already present therefore pick up every change made by the
     * setters.
     */
    private void applyRowAttributes() {
        if (rows != null) {
            for (View row : rows) {
                if (rowHeight != -1) {
                    row.setMinimumHeight(rowHeight);
                }
                row.setPadding(paddingRowLeft, paddingRowTop, paddingRowRight, paddingRowBottom);
            }
        }
    }

    public void setDividerColor(int dividerColor) {
        // The raw argument is kept first. If the lookup of a color resource fails, the exception
        // is swallowed and that raw value remains, so both a color resource id and a literal color
        // are accepted.
        mDividerColor = dividerColor;
        try {
            mDividerColor = getResources().getColor(dividerColor);
        } catch (Exception e) {
            
        }
    }

    public void setDividerPaddingPx(int dividerPaddingPx) {
        // Stores half the given value, using integer division: 10px gives 5, and 11px also gives
        // 5.
        mDividerPaddingPx = dividerPaddingPx / 2;
    }

    public void setDividerPaddingDimension(int dividerPadding) {
        // Dimension resources are read as pixels and truncated to int before they are halved.
        setDividerPaddingPx((int)getResources().getDimension(dividerPadding));
    }
    
    public void setRowBackground(int background) {
        bgRowResId = background;
    }
    
    public void setRowPaddingDimension(int padding) {
        setRowPadding((int) getResources().getDimension(padding));
    }

    public void setRowPaddingDimension(int paddingLeft, int paddingTop,
            int paddingRight, int paddingBottom) {
        setRowPadding((int) getResources().getDimension(paddingLeft),
                (int) getResources().getDimension(paddingTop),
                (int) getResources().getDimension(paddingRight),
                (int) getResources().getDimension(paddingBottom));
    }
    
    public void setRowMinimalHeightDimension(int height) {
        setRowMinimalHeight((int)getResources().getDimension(height));
    }

    public void setRowMinimalHeightDp(int height) {
        // Converts dp to pixels and truncates, so 48dp at density 1.5 gives 72px.
        setRowMinimalHeight((int) UiUtils.dpToPixels(getContext(), (float) height));
    }

    public void setRowMinimalHeight(int height) {
        rowHeight = height;
        applyRowAttributes();
    }

    public void setRowPadding(int padding) {
        paddingRowTop = padding;
        paddingRowBottom = padding;
        paddingRowLeft = padding;
        paddingRowRight = padding;
        applyRowAttributes();
    }

    public void setRowPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        paddingRowTop = paddingTop;
        paddingRowBottom = paddingBottom;
        paddingRowLeft = paddingLeft;
        paddingRowRight = paddingRight;
        applyRowAttributes();
    }

    public void setTextSizeSpDimension(int size) {
        // getDimension returns pixels, so the value is divided by scaledDensity to store sp.
        mTextSizeSp = UiUtils.pixelsToSp(getContext(), getResources().getDimension(size));
    }
}
