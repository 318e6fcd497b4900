/*
 * Unit tests for lib widgets and helpers at xhdpi, where one dp is two pixels. TableView is built
 * from attribute sets, and fields reads its private text size, divider colour and divider padding
 * by reflection, joined with spaces.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cz.quatano.android.lib.utils.StringUtils;
import cz.quatano.android.lib.utils.UiUtils;
import cz.quatano.android.lib.widget.TableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class LibTest {

	/** Job 14: TableView reads textSize, divider and dividerPadding as literals and as resources. */
	@Test
	public void tableViewReadsItsXmlAttributes() {
		Context context = RuntimeEnvironment.getApplication();
		TableView literal = new TableView(context, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.textSize, "14sp").addAttribute(android.R.attr.dividerPadding, "16dip").build());
		// Literal values are kept as written: 14sp as 14.0 and 16dip as 16. With no divider
		// attribute the colour stays -1.
		assertEquals("14.0 -1 16", fields(literal));
		TableView resources = new TableView(context, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.textSize, "@dimen/abs__action_bar_title_text_size")
				.addAttribute(android.R.attr.divider, "@color/popup_divider")
				.addAttribute(android.R.attr.dividerPadding, "@dimen/abs__action_bar_icon_vertical_padding").build());
		// Resource references resolve to the dimen and colour values. The colour compares as a
		// signed int, since 0xff808080 is negative.
		assertEquals("18.0 " + 0xff808080 + " 8", fields(resources));
	}

	/** Job 14: unAccent and the dp and sp conversions. */
	@Test
	public void helpersConvertTextAndSizes() {
		// The expected text has the accents removed and the dash, brackets and dot gone, with one
		// trailing space left.
		assertEquals("Zlutoucky KUN upel 2 ", StringUtils.unAccent("Žluťoučký KŮŇ - úpěl (2.)"));
		Context context = RuntimeEnvironment.getApplication();
		// At xhdpi 10 dp is 20 pixels, and 32 pixels is 16 sp at the default font scale.
		assertEquals(20f, UiUtils.dpToPixels(context, 10f), 0.001);
		assertEquals(16f, UiUtils.pixelsToSp(context, 32f), 0.001);
	}

	private static String fields(TableView view) {
		return ReflectionHelpers.getField(view, "mTextSizeSp") + " " + ReflectionHelpers.getField(view, "mDividerColor") + " "
				+ ReflectionHelpers.getField(view, "mDividerPaddingPx");
	}
}
