/*
 * Drives the player screen through a bind, an unbind and a rebind of the cache service. It then
 * checks which context-menu groups from 11 up each row offers as a track is downloaded, queued,
 * playing or paused. load and groups are shared with AudioCacheTest, which uses them to put a
 * playlist on the screen and read the groups back.
 */
package com.ixlerel.dev467279.app727491;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * The player screen joined to the audio cache: it binds the cache service, brings the cache in
 * line with the files when connected, and offers the cache and player groups 11-19 per row.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheScreenTest {
    private static final String P = "com.ixlerel.dev467279.app727491.";

    @Test
    public void screenBindsTheCacheSyncsItAndOffersItsMenuOnTheRightRows() throws Exception {
        AppHost.prepare();
        Application app = AppHost.app();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run at once on the calling thread, so the sync task finishes inside the
        // main-looper idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both services are bound before the screen is built, so the screen's binds find them.
        AudioCacheService cache = AppHost.bind(AudioCacheService.class);
        AudioService player = AppHost.bind(AudioService.class);

        // a download recorded in the cache file whose flag is not set yet, and a queued one
        String remote = "http://127.0.0.1:9/r.mp3", done = "http://127.0.0.1:9/d.mp3", queued = "http://127.0.0.1:9/q.mp3";
        // done has a path and DOWNLOADED status but no cached flag, and its file is created empty;
        // queued has only a status.
        AudioCacheMap map = new AudioCacheMap();
        map.setPath(done, map.getTempPath(done));
        map.setStatus(done, CacheItem.Status.DOWNLOADED);
        map.setStatus(queued, CacheItem.Status.QUEUED);
        File file = new File(map.getPath(done));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // Registered under the name the screens select, so the service works on this map.
        AudioCacheService.registerCache("audio_cache.dat", map);

        ActivityController<Audioplayer_1588900126_56b6878a33> controller =
                Robolectric.buildActivity(Audioplayer_1588900126_56b6878a33.class).setup();
        // the screen's two binds and the player's bind of the cache
        assertEquals(3, shadowOf(app).getBoundServiceConnections().size());
        // Rows 0 to 3 are the asset tone, the remote track, done and queued.
        load(new String[]{"tone_a.wav", remote, done, queued}, "asset", "remote", "remote", "remote");
        controller.stop();
        // Stopping the screen drops its two binds and leaves only the player's.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // binding again with the playlist at hand runs the sync task
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The sync found done's file and set its flag.
        assertTrue(cache.getCacheItem(done).cached);
        cache.setPlaybackPosition(done, 5000);

        Audioplayer_1588900126_56b6878a33 screen = controller.get();
        // Expected groups: 14 on every row, 11 and 12 on the remote track not yet in the cache, 13
        // on the queued one, and 18 and 19 on the downloaded track, which now has a saved position
        // of 5000.
        assertEquals("[14]", groups(screen, 0));
        assertEquals("[11, 12, 14]", groups(screen, 1));
        assertEquals("[14, 18, 19]", groups(screen, 2));
        assertEquals("[13, 14]", groups(screen, 3));
        // Playing row 1 turns its groups into 11, 12, 16, 17 and 18, dropping 14; pausing then
        // swaps 16 for 15.
        player.onStartCommand(new Intent(player.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 1), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[11, 12, 16, 17, 18]", groups(screen, 1));
        player.onStartCommand(new Intent(player.getPauseAction()), 0, 2);
        assertEquals("[11, 12, 15, 17, 18]", groups(screen, 1));
        // The services were built by AppHost.bind outside the screen's lifecycle, so they are
        // destroyed by hand.
        controller.pause().stop().destroy();
        cache.onDestroy();
        player.onDestroy();
    }

    /** Hands the screen a playlist of these tracks, as its manager does once it has loaded one. */
    static void load(String[] files, String... types) {
        // The playlist is set first and the broadcast then tells the screen to read it; the idle
        // is needed because LocalBroadcastManager delivers sendBroadcast later, on the main
        // looper.
        Audioplayer_1588900126_56b6878a33_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander(
                "Audioplayer_1588900126_56b6878a33/playlist_2", "Test").expand(files, files, files, types).build());
        LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(
                new Intent(P + "Audioplayer_1588900126_56b6878a33.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        AppHost.idle();
    }

    static String groups(Audioplayer_1588900126_56b6878a33 screen, int row) {
        // Group ids below 11 are dropped and the rest gathered in a TreeSet, so the text is sorted
        // and free of duplicates, such as [11, 12, 14] for a remote row.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateItemContextMenu(menu, row);
        Set<Integer> groups = new TreeSet<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() >= 11) {
                groups.add(menu.getItem(i).getGroupId());
            }
        }
        return groups.toString();
    }
}
