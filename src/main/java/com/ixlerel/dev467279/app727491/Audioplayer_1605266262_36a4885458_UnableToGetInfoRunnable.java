/*
 * Failure runnable for the 1605266262 screen. It closes dialog 3 and shows a long toast, and it is
 * built from the owner alone, with no item.
 */
package com.ixlerel.dev467279.app727491;

import android.widget.Toast;

final class Audioplayer_1605266262_36a4885458_UnableToGetInfoRunnable implements Runnable
{

    @Override
    public final void run()
    {
        // Only dialog 3 is removed here. No trackInfo field or trackInfoReady changes.
        owner.removeDialog(3);
        // Unlike the two fill paths, this does not call endTrackInfoFetch.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1605266262_36a4885458 owner;

    Audioplayer_1605266262_36a4885458_UnableToGetInfoRunnable(Audioplayer_1605266262_36a4885458 audioplayer)
    {
        owner = audioplayer;
    }
}
