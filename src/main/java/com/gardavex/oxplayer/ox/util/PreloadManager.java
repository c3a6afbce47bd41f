/*
 * Keeps one process-wide downloader that fetches http(s) urls one at a time on a single background
 * thread into a preload folder of the app cache. Each url maps to a file named by a name-based
 * UUID of its bytes, and getPlayUrl() returns that file's path once it exists, or the original url
 * until then. mTasks holds urls queued, running or done, so a url is fetched at most once unless
 * its download fails.
 */
package com.gardavex.oxplayer.ox.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads http(s) videos once, in the background, into the app's cache, and plays them from there
 * once complete.
 */
public class PreloadManager {

    private static PreloadManager sInstance;

    private final File mCacheDir;
    private final Set<String> mTasks = ConcurrentHashMap.newKeySet();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private PreloadManager(Context context) {
        mCacheDir = new File(context.getCacheDir(), "preload");
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreloadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addPreloadTask(final String url) {
        // Non-http urls are ignored, and add() returning false means the url is already queued or
        // fetched.
        if (!url.startsWith("http") || !mTasks.add(url)) {
            return;
        }
        mExecutor.execute(() -> {
            // Data goes to a .part name first, so a half-written file never matches cacheFile()
            // and is never played.
            File part = new File(mCacheDir, cacheFile(url).getName() + ".part");
            mCacheDir.mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                in.transferTo(out);
            } catch (IOException e) {
                // Forgetting the url lets a later call try the download again.
                part.delete();
                mTasks.remove(url);
                return;
            }
            part.renameTo(cacheFile(url));
        });
    }

    public String getPlayUrl(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private File cacheFile(String url) {
        return new File(mCacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
    }
}
