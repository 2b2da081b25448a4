/*
 * The states run from Stopped to Preparing (startTrack) to Playing (onPrepared), and between
 * Playing and Paused. Each change is mirrored onto playlist.playerState and broadcast. The static
 * running field lets playlist managers pass playlists in through onPlaylistLoaded and
 * onPlaylistExpanded, and these are posted to the main thread. A PLAY for a playlist not yet held
 * is parked in pendingPlaylistId until it arrives. stop records an offset that the same track
 * resumes from.
 */
package com.ixlerel.dev467279.app727491;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of one playlist through a MediaPlayer. The player screen binds it (START) and
 * drives it with start commands (PLAY, PAUSE, STOP, PREVIOUS, NEXT); it reports its state, track,
 * position and errors as local broadcasts. Asset tracks play from the playlist's asset folder,
 * remote tracks from the audio cache's file when the cache (which it binds) holds one, other
 * remote tracks and live tracks from their URL.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {

    public enum State {
        Preparing, Stopped, Playing, Paused
    }

    /**
     * Clients get these through the get...Action methods to build their start intents.
     */
    private static final String ACTION_PLAY = "com.ixlerel.dev467279.app727491.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev467279.app727491.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev467279.app727491.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.ixlerel.dev467279.app727491.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.ixlerel.dev467279.app727491.audio.action.NEXT";

    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev467279.app727491.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev467279.app727491.extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev467279.app727491.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev467279.app727491.extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_STATE = "com.ixlerel.dev467279.app727491.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev467279.app727491.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev467279.app727491.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev467279.app727491.extra.ERROR_MESSAGE";

    /**
     * All reports go out through LocalBroadcastManager, so they stay inside the app.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev467279.app727491.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev467279.app727491.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev467279.app727491.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev467279.app727491.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev467279.app727491.broadcast.ERROR";

    /**
     * The running instance, which the playlist managers' static hooks reach.
     */
    private static AudioService running;

    /**
     * Offset (ms) at which the current track starts again when it is next played while
     * resumePlayback is set. A stop keeps the offset it stopped at.
     */
    int resumePosition;
    /**
     * Set by stop for tracks that are not live and by setResumePlayback. It is cleared when a
     * different track starts and after each preparation.
     */
    private boolean resumePlayback;

    private LocalBroadcastManager localBroadcastManager;
    private MediaPlayer player;
    private Playlist playlist;
    /**
     * The track in the player, kept after a stop so that the same track can resume.
     */
    private AudioItem currentItem;
    private State state = State.Stopped;
    /**
     * Taken from a bind or start intent, kept when the extra is absent, and sent in every
     * STATE_CHANGED broadcast.
     */
    private int playerType;
    /**
     * Whether the track in the player plays from its URL.
     */
    private boolean streaming;
    private AudioCacheService cacheService;
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this runs, cacheService is null and every remote track plays from its URL.
            cacheService = ((LocalBinder<AudioCacheService>) service).serviceRef.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };
    /**
     * Id of the playlist that a PLAY command asked for and that is being loaded, and the track to
     * play once it arrives.
     */
    private String pendingPlaylistId;
    /**
     * May be -1, which playTrack treats as the first track.
     */
    private int pendingTrackIndex;

    /**
     * A playlist manager has loaded a playlist. If a PLAY command waits for it, the service takes
     * it and plays the requested track. The managers call this from their worker threads.
     */
    public static void onPlaylistLoaded(Playlist playlist) {
        deliver(playlist, true);
    }

    /**
     * A playlist manager has expanded a playlist (the expanded one is handed on). A PLAY
     * command waiting for it plays from it only when it holds the requested track.
     */
    public static void onPlaylistExpanded(Playlist playlist) {
        deliver(playlist, false);
    }

    /**
     * Posting to the main looper runs playlistArrived on the same thread as the start commands and
     * MediaPlayer callbacks. running is read when the post runs, so a playlist that arrives after
     * onDestroy is dropped.
     */
    private static void deliver(final Playlist playlist, final boolean complete) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (running != null && playlist != null) {
                    running.playlistArrived(playlist, complete);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Set only after the broadcast manager exists, so the posted deliveries find a usable
        // service.
        running = this;
        // BIND_AUTO_CREATE starts the cache service if needed; the connection arrives later,
        // through cacheConnection.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new LocalBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            String action = intent.getAction();

            if (ACTION_PLAY.equals(action)) {
                play(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                // PAUSE does nothing unless the state is Playing, so it is ignored during
                // Preparing.
                if (state == State.Playing) {
                    player.pause();
                    setState(State.Paused);
                }
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null) {
                    // PREVIOUS always restarts through startTrack, even when previous() stays on
                    // the same track.
                    playlist.previous();
                    startTrack();
                }
            } else if (ACTION_NEXT.equals(action)) {
                // NEXT restarts only when next() reports a track to move to.
                if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                    startTrack();
                }
            }
        }
        // After the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The cache service was bound in onCreate, so it is unbound here in every case.
        unbindService(cacheConnection);
        releasePlayer();
        if (playlist != null) {
            playlist.playerState = State.Stopped;
        }
        // A newer instance may already have replaced running, and it must not be cleared.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * PLAY with a PLAYLIST_ID that names another playlist than the service's sends the intent's
     * PLAYLIST_LOAD_INTENT, and the track is played when the manager hands over that playlist.
     */
    private void play(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // A new PLAY always replaces any earlier request that was still waiting.
        pendingPlaylistId = null;

        // Without a PLAYLIST_ID, or with the id of the held playlist, the track plays from the
        // playlist already held.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            PendingIntent load = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);

            if (load != null) {
                pendingPlaylistId = playlistId;
                pendingTrackIndex = index;
                try {
                    // The track is played later, in playlistArrived, once the manager hands over
                    // the playlist.
                    load.send();
                    return;
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent clears the wait and falls through to the error
                    // below.
                    pendingPlaylistId = null;
                }
            }
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }

        playTrack(index);
    }

    private void playlistArrived(Playlist loaded, boolean complete) {
        // Deliveries of other playlists are ignored, and so is every delivery when nothing is
        // waiting.
        if (loaded.id != null && loaded.id.equals(pendingPlaylistId)) {
            // For example, if index 40 was asked for, an expanded delivery of 20 tracks keeps the
            // wait open, while a complete delivery of 20 tracks ends it with an error.
            if (loaded.isValidIndex(pendingTrackIndex)) {
                pendingPlaylistId = null;
                setPlaylist(loaded);
                playTrack(pendingTrackIndex);
            } else if (complete) {
                pendingPlaylistId = null;
                broadcastError(getString(R.string.error_could_not_get_selected_item));
            }
        }
    }

    /**
     * Plays the track at index (-1, no track chosen, is the first). The track already in the
     * player goes on: a paused one resumes, a playing one is left playing.
     */
    private void playTrack(int index) {
        if (playlist == null) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }

        if (index == -1) {
            index = 0;
        }

        AudioItem item = playlist.getItem(index);

        if (item == null) {
            broadcastError(getString(R.string.error_could_not_get_selected_item));
            return;
        }

        // The index becomes current even when the same track goes on playing, so the list shows
        // it.
        playlist.setCurrentIndex(index);

        // Same means equal type and uri, so a reloaded copy of the track also counts.
        if (state != State.Stopped && AudioItem.same(item, currentItem)) {
            if (state == State.Paused) {
                player.start();
                setState(State.Playing);
            }
            return;
        }

        startTrack();
    }

    /**
     * Prepares the playlist's current track in a new player; it starts once prepared.
     */
    private void startTrack() {
        AudioItem item = playlist.getCurrentItem();

        if (item == null) {
            broadcastError(getString(R.string.error_could_not_get_selected_item));
            return;
        }

        // A different track drops the saved offset, while the same track keeps the offset that
        // stop recorded.
        if (!AudioItem.same(item, currentItem)) {
            resumePlayback = false;
            resumePosition = 0;
        }

        // The old player is released before the new one is made, so its callbacks can no longer
        // fire.
        releasePlayer();
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        // Preparing and the track and title broadcasts go out before the data source is set, so a
        // failure below still follows these reports.
        setState(State.Preparing);
        localBroadcastManager.sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
        Intent text = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        text.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        localBroadcastManager.sendBroadcast(text);

        try {
            // For example, a remote track streams from its location when the cache is not yet
            // bound or has no file for its uri; with a cached file it plays from that path. Assets
            // never stream.
            streaming = item.isRemote() && (cacheService == null || !cacheService.hasItemFile(item.uri));
            if (streaming) {
                player.setDataSource(item.location);
            } else if (item.isRemote()) {
                player.setDataSource(cacheService.getItemPath(item.uri));
            } else {
                // For example, the folder "audio" and the uri "a.mp3" open the asset
                // "audio/a.mp3".
                AssetFileDescriptor afd = getAssets().openFd(playlist.folder + "/" + item.uri);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor is closed as soon as setDataSource returns; the player does
                    // not need it after that.
                    afd.close();
                }
            }
            // The result arrives later, in onPrepared or onError.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Covers setup failures such as a missing asset, for which openFd throws an
            // IOException.
            fail();
        }
    }

    private void stop() {
        pendingPlaylistId = null;

        if (state != State.Stopped) {
            // The position is recorded only when the track is prepared; a stop during Preparing
            // keeps the old offset.
            if (isPlaying() || isPaused()) {
                resumePosition = player.getCurrentPosition();
                // Live streams never resume from an offset.
                resumePlayback = !currentItem.type.isLiveStream();
            }
            releasePlayer();
            setState(State.Stopped);
        }
        // Called even when already stopped; while a client is still bound, the service keeps
        // running.
        stopSelf();
    }

    private void fail() {
        releasePlayer();
        setState(State.Stopped);
        // currentItem is still set after the release, so the message names the failed track.
        broadcastError(getString(R.string.error_playing_track, getNowPlayingText()));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(State newState) {
        state = newState;
        if (playlist != null) {
            // The adapter reads this field to highlight the playing row.
            playlist.playerState = newState;
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The seek is made before start, and onSeekComplete then broadcasts the new position.
        if (resumePlayback && resumePosition > 0) {
            mp.seekTo(resumePosition);
        }
        // Cleared so that the next preparation starts at 0 unless stop or setResumePlayback sets
        // it again.
        resumePlayback = false;
        resumePosition = 0;
        mp.start();
        setState(State.Playing);
    }

    /**
     * Moves on by the playlist's repeat and play modes; at the end of a playlist that does not
     * repeat the player stops and the last track stays current.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // next() applies the repeat and play modes and reports whether there is a track to go on
        // to.
        if (playlist != null && playlist.next(Playlist.AdvanceReason.COMPLETED)) {
            startTrack();
        } else {
            releasePlayer();
            setState(State.Stopped);
            // No resume offset is recorded here, unlike in stop.
            stopSelf();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, mp.getCurrentPosition());
        localBroadcastManager.sendBroadcast(intent);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The track in the player goes on. A new copy of the same playlist (reloaded or expanded
     * again) gets that track as its current one, wherever it now stands. The new playlist shows
     * the player's state, and one that is replaced shows it stopped.
     */
    public void setPlaylist(Playlist newPlaylist) {
        // For example, if the track in the player was current at index 3 and the expanded copy
        // holds it at index 5, the copy's current index becomes 5.
        if (playlist != null && playlist != newPlaylist) {
            playlist.playerState = State.Stopped;

            int index = newPlaylist != null ? newPlaylist.indexOf(currentItem) : -1;

            if (hasTrack() && playlist.isSame(newPlaylist) && index != -1) {
                newPlaylist.setCurrentIndex(index);
            }
        }
        playlist = newPlaylist;
        if (playlist != null) {
            // A playlist set while a track plays shows it at once, without waiting for the next
            // state change.
            playlist.playerState = state;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        // With no playlist there is nothing to repeat, so the reported mode is OFF.
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.PlayMode getPlayMode() {
        return playlist != null ? playlist.playMode : Playlist.PlayMode.SEQUENTIAL;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public State getState() {
        return state;
    }

    public void setResumePlayback(boolean resumePlayback) {
        // Lets a client ask that the next start of the same track continue from resumePosition.
        this.resumePlayback = resumePlayback;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public boolean isStopped() {
        return state == State.Stopped;
    }

    public boolean isPaused() {
        return state == State.Paused;
    }

    public boolean isPlaying() {
        return state == State.Playing;
    }

    /**
     * True while a remote or live track played from its URL is in the player.
     */
    public boolean isStreaming() {
        return hasTrack() && streaming;
    }

    /**
     * True while a track is in the player: preparing, playing or paused.
     */
    public boolean hasTrack() {
        return state != State.Stopped && currentItem != null;
    }

    /**
     * The playing position in ms, or -1 while no prepared track is in the player.
     */
    public int getPosition() {
        // An unprepared player has no valid position, so Preparing also gives -1.
        return isPlaying() || isPaused() ? player.getCurrentPosition() : -1;
    }

    /**
     * The track's length in ms, or -1 while it is not known.
     */
    public int getDuration() {
        return isPlaying() || isPaused() ? player.getDuration() : -1;
    }

    /**
     * The title of the track in the player, or "" without one.
     */
    public String getNowPlayingText() {
        return currentItem != null && currentItem.title != null ? currentItem.title : "";
    }

    public void seekTo(int position) {
        if (isPlaying() || isPaused()) {
            // Seeks are ignored while preparing or stopped.
            player.seekTo(position);
        }
    }
}
