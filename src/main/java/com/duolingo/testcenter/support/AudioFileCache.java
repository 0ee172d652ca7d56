/*
 * Maps a clip URL to cacheDir/audio plus the whole URL percent-encoded as one name, so slashes
 * never make subfolders; nothing here creates the folder or the file.
 */
package com.duolingo.testcenter.support;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Where downloaded audio clips are kept: one file per URL in the app's cache folder.
 */
public class AudioFileCache {
    private static final String CACHE_FOLDER = "audio";

    /**
     * @param context a context giving the cache folder
     * @param url the URL of the clip
     * @return the cache file the URL maps to; it exists only once the clip was downloaded
     */
    public static File getCachedFile(Context context, String url) {
        return new File(new File(context.getCacheDir(), CACHE_FOLDER), Uri.encode(url));
    }
}
