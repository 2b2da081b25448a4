/*
 * Each start of the service runs onHandleIntent, which reads the item, the asset folder and the
 * sound type from the extras. addSound picks the public folder, fills the MediaStore row and calls
 * copy for the bytes. Only when a uri comes back is it made the default sound of that type. The
 * result action starts as ERROR and changes only after the default is set, so a missing uri, an
 * IOException or a RuntimeException anywhere along the way ends in an ERROR broadcast.
 */
package com.ixlerel.dev467279.app727491;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track into the public Ringtones, Notifications or Alarms folder, adds it to MediaStore
 * and makes it the default sound of that type (1 ringtone, 2 notification, 4 alarm, as in
 * RingtoneManager). Asset tracks are read from AUDIO_FOLDER, tracks in the audio cache from their
 * cached file, other tracks are downloaded from their location. The outcome is broadcast locally as
 * RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Set in onCreate, which runs before any onHandleIntent, and used to send the result to local
     * receivers.
     */
    LocalBroadcastManager broadcastManager;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.ixlerel.dev467279.app727491.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.ixlerel.dev467279.app727491.SetRingtoneService.AUDIO_FOLDER");
        // A start without this extra is treated as a ringtone, type 1.
        int type = intent.getIntExtra("com.ixlerel.dev467279.app727491.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        String action = "com.ixlerel.dev467279.app727491.SetRingtoneService.ERROR";
        try {
            Uri uri = addSound(item, folder, type);
            // A null uri means MediaStore gave no row, and the default sound is left unchanged.
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                action = "com.ixlerel.dev467279.app727491.SetRingtoneService.RINGTONE_SET";
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // The intent carries the default category, so a receiver matches it only if its filter
        // lists that category; exactly one result is sent for each handled intent.
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(result);
    }

    /**
     * Returns the MediaStore uri of the copy, which keeps the last segment of the track's uri as its
     * name. From Android 10 MediaStore creates the file in the public folder and the audio is written
     * through it; before, the file is written there first and then named to MediaStore by its path.
     */
    private Uri addSound(AudioItem item, String folder, int type) throws IOException {
        // Type 4 picks Alarms, type 2 picks Notifications, and any other value, including 1, picks
        // Ringtones.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        // For a uri of tracks/bell.mp3 the copy is named bell.mp3, and that name's extension gives
        // the MIME type, which is null when the extension is unknown.
        String name = Uri.parse(item.uri).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        values.put(MediaStore.Audio.AudioColumns.ARTIST, item.artist);
        // Exactly one of the three flags is true for types 1, 2 and 4; for any other type all
        // three are false, while the file still goes to Ringtones.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            // The insert creates the row and its file before any byte is written, so the stream
            // opened from the returned uri is where the audio lands.
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // On a null uri nothing is copied and null is returned, which the caller turns into
            // ERROR.
            if (uri != null) {
                copy(item, folder, resolver.openOutputStream(uri));
            }
            return uri;
        }
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        // An existing folder is used as it is; otherwise mkdirs must succeed, or the IOException
        // ends the request with ERROR.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
        // A file of the same name already in the folder is overwritten by the new
        // FileOutputStream.
        File file = new File(dir, name);
        copy(item, folder, new FileOutputStream(file));
        // DATA holds the absolute path so the row points at the file just written; the row is
        // inserted only after copy returns, so a failed copy adds no row.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
    }

    /**
     * Asset tracks are read from the playlist's asset folder, a downloaded track from its file in
     * the cache that the player screens select ("audio_cache.dat"), other tracks from their URL.
     */
    private void copy(AudioItem item, String folder, OutputStream target) throws IOException {
        // This is null when no map is registered under this name, and then the cache is skipped.
        AudioCacheMap cache = AudioCacheService.findCache("audio_cache.dat");
        // A cache entry counts only if its file still exists as a regular file; otherwise the
        // track is fetched from item.location.
        File cached = cache != null && cache.hasFile(item.uri) ? new File(cache.getPath(item.uri)) : null;
        // Try-with-resources closes the target even when opening the input fails, and closes both,
        // in reverse order, once the loop ends or throws.
        try (OutputStream out = target;
             InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.uri)
                     : cached != null && cached.isFile() ? new FileInputStream(cached)
                     : new URL(item.location).openStream()) {
            // Copies in 8192-byte chunks until read returns -1, writing only the count of bytes
            // each read returned.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
