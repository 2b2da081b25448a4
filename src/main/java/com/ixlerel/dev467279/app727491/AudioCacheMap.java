/*
 * Keeps per-URI CacheItem records in an insertion-ordered LinkedHashMap whose order is their age.
 * Every mutator takes the map's lock, gets or adds the entry through obtain/put, and collects into
 * a dropped list the [uri, path] pairs of evicted entries that have files. After releasing the
 * lock it deletes those files and calls the listeners, so disk work and callbacks never run under
 * the lock. loadFromFile and saveToFile move the entries to and from a JSON array in the app's
 * private files, and both check a CacheCancelToken as they go.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache entries keyed by track URI, oldest first. Past the capacity the oldest downloaded entry is
 * dropped and its file deleted (or the oldest entry when none is downloaded). Entries are
 * synchronized, as the cache is used from the main thread, the sync task and the saver.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleteResult(String file, String path, boolean result);
    }

    /**
     * With capacity 0, put never evicts the key it is adding, so this map still keeps one entry:
     * the latest one added.
     */
    static AudioCacheMap EMPTY_CACHE = new AudioCacheMap(0, null);

    /**
     * Both listeners are read into a local before use, so setting one to null from another thread
     * cannot cause a null call.
     */
    public AudioCacheApi.StatusListener statusListener;
    public DeleteListener deleteListener;

    private final int capacity;
    private final String directory;
    /**
     * Insertion order is the age order that eviction scans, oldest first.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
        // The app's cache folder on the external storage, as Context.getExternalCacheDir names it.
        directory = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev467279.app727491/cache/audio").getPath();
    }

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    /**
     * Returns the entry for the URI, adding an empty one (and dropping any past the capacity)
     * when there is none. Called with the lock held.
     */
    private CacheItem obtain(String uri, List<String[]> dropped) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            // Adding may evict other entries, which are collected into dropped.
            put(uri, item, dropped);
        }
        return item;
    }

    /**
     * For example, with capacity 2, holding A (downloaded) and B (not downloaded), putting C makes
     * the size 3, so A is removed and its file queued, leaving B and C. If neither were
     * downloaded, B, the first key, would go. Putting a key that is already present keeps its old
     * place in the order.
     */
    private void put(String uri, CacheItem item, List<String[]> dropped) {
        items.put(uri, item);
        while (items.size() > capacity) {
            String oldest = null;
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                // The entry being put is skipped, so an insertion never evicts itself.
                if (entry.getValue().cached && !entry.getKey().equals(uri)) {
                    oldest = entry.getKey();
                    break;
                }
            }
            if (oldest == null) {
                Iterator<String> keys = items.keySet().iterator();
                oldest = keys.next();
                if (oldest.equals(uri)) {
                    // The new entry is the only one left, so the loop stops even though the size
                    // is still above capacity.
                    if (!keys.hasNext()) break;
                    oldest = keys.next();
                }
            }
            CacheItem removed = items.remove(oldest);
            // Only a downloaded entry with a file name has a file to delete; other evicted entries
            // simply vanish.
            if (removed.cached && removed.fileName.length() > 0) {
                // The file is resolved against the cache directory in the same way as getPath.
                dropped.add(new String[]{oldest, new File(directory, removed.fileName).getPath()});
            }
        }
    }

    /**
     * Deletes the files of dropped entries and reports each result; called without the lock.
     */
    private void deleteDropped(List<String[]> dropped) {
        for (String[] entry : dropped) {
            // delete returns false when the file is already gone, and that false is passed to the
            // listener.
            boolean result = new File(entry[1]).delete();
            DeleteListener listener = deleteListener;
            if (listener != null) {
                listener.onDeleteResult(entry[0], entry[1], result);
            }
        }
    }

    private void statusChanged(String uri, CacheItem.Status status) {
        AudioCacheApi.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    public void setSize(String uri, int size) {
        // The dropped list is filled under the lock and handled after it is released.
        List<String[]> dropped = new ArrayList<>();
        synchronized (this) {
            obtain(uri, dropped).size = size;
        }
        deleteDropped(dropped);
    }

    public void setStatusWithSize(String uri, int size, CacheItem.Status status) {
        // These are two separate locked steps, so another thread can see the new size before the
        // new status.
        setSize(uri, size);
        setStatus(uri, status);
    }

    /**
     * Reports the status to statusListener when it differs from the entry's.
     */
    public void setStatus(String uri, CacheItem.Status status) {
        List<String[]> dropped = new ArrayList<>();
        boolean changed;
        synchronized (this) {
            CacheItem item = obtain(uri, dropped);
            // The listener fires only on a real change, so setting the same status twice reports
            // once.
            changed = item.status != status;
            item.status = status;
        }
        deleteDropped(dropped);
        if (changed) {
            statusChanged(uri, status);
        }
    }

    /**
     * Sets the downloaded flag. A newly downloaded entry moves to the end, as the newest.
     */
    public void setFlag(String uri, boolean cached) {
        List<String[]> dropped = new ArrayList<>();
        synchronized (this) {
            CacheItem item = obtain(uri, dropped);
            // Re-putting a key would keep its old position, so the entry is removed and added
            // again to become the newest. Only a change from not downloaded to downloaded moves
            // it.
            if (cached && !item.cached) {
                items.remove(uri);
                items.put(uri, item);
            }
            item.cached = cached;
        }
        deleteDropped(dropped);
    }

    /**
     * Keeps the playback position of an entry the map holds.
     */
    public synchronized void setPosition(String uri, int position) {
        // Unlike the other setters, an unknown URI is ignored instead of gaining a new entry.
        CacheItem item = items.get(uri);
        if (item != null) {
            item.position = position;
        }
    }

    /**
     * Takes in the other map's entries; where both hold a URI, the other map's entry wins.
     */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> entries;
        synchronized (other) {
            // The copy is taken under the other map's lock and merged under this map's lock, so
            // the two locks are never held together.
            entries = new LinkedHashMap<>(other.items);
        }
        List<String[]> dropped = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries.entrySet()) {
                // The other map's CacheItem objects are put in as they are, so both maps then
                // share the same entry objects.
                put(entry.getKey(), entry.getValue(), dropped);
            }
        }
        deleteDropped(dropped);
    }

    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    /**
     * True when the entry is downloaded and names its file.
     */
    public synchronized boolean hasFile(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.cached && item.fileName.length() > 0;
    }

    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URI gives CacheItem.empty() instead of adding an entry.
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.Status getStatus(String uri) {
        return getItem(uri).status;
    }

    public synchronized String getName(String uri) {
        return getItem(uri).fileName;
    }

    /**
     * The entry's file in the cache directory, or "" when it names none.
     */
    public synchronized String getPath(String uri) {
        String fileName = getName(uri);
        // For example, the name "1a_song.mp3" gives the cache directory plus "/1a_song.mp3".
        return fileName.length() > 0 ? new File(directory, fileName).getPath() : "";
    }

    /**
     * Only the file name of the path is kept; the file is looked for in the cache directory.
     */
    public void setPath(String uri, String path) {
        List<String[]> dropped = new ArrayList<>();
        synchronized (this) {
            // For example, "/any/dir/1a_song.mp3" is stored as "1a_song.mp3", whatever its folder.
            obtain(uri, dropped).fileName = new File(path).getName();
        }
        deleteDropped(dropped);
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Where a download of the URI goes: the name the URL suggests, prefixed with the URI's hash so
     * that two URLs ending in the same name get different files.
     */
    public String getTempPath(String uri) {
        String fileName = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        return new File(directory, fileName).getPath();
    }

    /**
     * Reads entries saved by saveToFile from the app's files directory, stopping when the token is
     * cancelled. A missing file throws FileNotFoundException.
     */
    public void loadFromFile(Context context, String fileName, CacheCancelToken token) throws IOException {
        // The whole file is read into memory before any parsing.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(fileName);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Cancellation is checked between reads of up to 8192 bytes, and read returns -1 at
            // the end of the file.
            while ((read = in.read(buffer)) >= 0 && !token.isCancelled()) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // A load cancelled while reading adds no entries.
        if (token.isCancelled()) return;
        List<String[]> dropped = new ArrayList<>();
        try {
            // Each element holds the keys uri, cached, status, fileName, size and position, as
            // written by saveToFile.
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            // A cancel during parsing keeps the entries already added.
            for (int i = 0; i < array.length() && !token.isCancelled(); i++) {
                JSONObject object = array.getJSONObject(i);
                CacheItem item = new CacheItem();
                item.cached = object.getBoolean("cached");
                // An unknown status name makes valueOf throw IllegalArgumentException, which is
                // caught below.
                item.status = CacheItem.Status.valueOf(object.getString("status"));
                item.fileName = object.getString("fileName");
                item.size = object.getInt("size");
                item.position = object.getInt("position");
                // The lock is taken per entry, so other threads can use the map between entries.
                synchronized (this) {
                    put(object.getString("uri"), item, dropped);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            // A malformed file turns into an IOException, so callers treat it like a read failure.
            throw new IOException("Unreadable cache file " + fileName, e);
        } finally {
            // Files of entries evicted before a parse failure are still deleted.
            deleteDropped(dropped);
        }
    }

    /**
     * Writes the entries as JSON into the app's files directory. A cancelled save leaves the file
     * as it was.
     */
    public void saveToFile(Context context, String fileName, CacheCancelToken token) throws IOException {
        JSONArray array = new JSONArray();
        try {
            // The JSON is built under the lock, and the file is written after the lock is
            // released.
            synchronized (this) {
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    // Returning here leaves the synchronized block and releases the lock; no file
                    // is opened.
                    if (token.isCancelled()) return;
                    CacheItem item = entry.getValue();
                    JSONObject object = new JSONObject();
                    object.put("uri", entry.getKey());
                    object.put("cached", item.cached);
                    // The enum's name() is what load's valueOf reads back.
                    object.put("status", item.status.name());
                    object.put("fileName", item.fileName);
                    object.put("size", item.size);
                    object.put("position", item.position);
                    array.put(object);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (token.isCancelled()) return;
        // MODE_PRIVATE replaces any file already saved under this name.
        OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(array.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
