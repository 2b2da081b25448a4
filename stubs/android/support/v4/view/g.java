/*
 * Stand-in for android.support.v4.view.MenuItemCompat (support-compat), which the app names by its
 * obfuscated name "g": b = expandActionView, a = collapseActionView.
 */
package android.support.v4.view;

import android.view.MenuItem;

public final class g {

    private g() {
    }

    /** collapseActionView */
    public static boolean a(MenuItem item) {
        return item.collapseActionView();
    }

    /** expandActionView */
    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }
}
