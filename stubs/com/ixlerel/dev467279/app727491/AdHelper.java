package com.ixlerel.dev467279.app727491;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the app's ad service, which is not part of this build: the ad container stays hidden
 * and there is nothing to refresh.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static void loadAd(final Activity activity, final LinearLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public static void refresh() {
    }
}
