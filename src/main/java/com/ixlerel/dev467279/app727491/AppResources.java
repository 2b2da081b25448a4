/*
 * Static helpers that read the application's manifest theme id and label.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * The application's theme and name.
 */
public final class AppResources {
    /**
     * There are only static members, so no instance is ever made.
     */
    private AppResources() {
    }

    public static int getDefaultThemeId(final Context context) {
        // This is the theme resource id set on the manifest's application element, and 0 when none
        // is set.
        return context.getApplicationInfo().theme;
    }

    /**
     * The application's label, read through the given theme.
     */
    public static String getName(final Context context, final int themeId) {
        return new ContextThemeWrapper(context, themeId).getString(context.getApplicationInfo().labelRes);
    }
}
