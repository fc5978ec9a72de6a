/*
 * Maps a relative path onto the external storage root and creates that folder, with any missing
 * parents, before returning it.
 */
package com.bradavan.dtcloud.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage, made when missing.
 */
public class StorageUtils {

    public static File getDirectory(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
