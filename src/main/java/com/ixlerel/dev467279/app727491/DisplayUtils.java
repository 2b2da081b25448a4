/*
 * Stateless static helpers. They read screen size and theme values from a Context and derive a
 * contrast colour and an inactive colour from ARGB ints.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Screen size and theme colour look-ups.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet(final Context context) {
        // Masking keeps only the size bits of screenLayout; the size constants rise from small to
        // xlarge, so >= LARGE matches both large and xlarge.
        final int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(final Context context) {
        // Width in pixels, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAttrColor(final Context context, final int attrId) {
        final TypedValue value = new TypedValue();
        // resolveRefs true follows references to the final value; the boolean result is ignored,
        // so an unresolved attribute yields the default data of a new TypedValue, 0.
        context.getTheme().resolveAttribute(attrId, value, true);
        return value.data;
    }

    /**
     * The resource an attribute of the context's theme points at, or 0 when the theme does not set it.
     */
    public static int getAttrResourceId(final Context context, final int attrId) {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attrId, value, true) ? value.resourceId : 0;
    }

    /**
     * Black on light colours, white on dark ones.
     */
    public static int getContrastColor(final int color) {
        // The weights give perceived brightness scaled to 0..1; pure yellow (255,255,0) gives
        // 0.886, so BLACK, and pure blue gives 0.114, so WHITE.
        final double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        // Grey 128 gives 0.502 and returns BLACK, while grey 127 gives 0.498 and returns WHITE.
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * The android:colorPrimary of the given theme style.
     */
    public static int getPrimaryColor(final Context context, final int themeResId) {
        final TypedArray array = context.obtainStyledAttributes(themeResId,
                new int[]{android.R.attr.colorPrimary});
        // BLACK is the fallback when the style has no colorPrimary; recycle must come after the
        // read.
        final int color = array.getColor(0, Color.BLACK);
        array.recycle();
        return color;
    }

    /**
     * Halfway between the active colour and the primary colour behind it.
     */
    public static int getInactiveColor(final int primaryColor, final int activeColor) {
        // Integer averages truncate, so red 255 and red 0 give 127; alpha comes from the active
        // colour only.
        return Color.argb(Color.alpha(activeColor),
                (Color.red(primaryColor) + Color.red(activeColor)) / 2,
                (Color.green(primaryColor) + Color.green(activeColor)) / 2,
                (Color.blue(primaryColor) + Color.blue(activeColor)) / 2);
    }
}
