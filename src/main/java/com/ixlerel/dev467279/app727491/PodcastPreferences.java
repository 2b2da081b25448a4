/*
 * Reads the player kind stored under PLAYER_TYPE in the default shared preferences, defaulting to
 * STREAM.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's player settings.
 */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(final Context context) {
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
