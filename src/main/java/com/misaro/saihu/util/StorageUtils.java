/*
 * Chooses the app's cache folder, preferring external storage.
 */
package com.misaro.saihu.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's own cache folder.
     */
    public static File getIndividualCacheDirectory(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache folder is the fallback.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
