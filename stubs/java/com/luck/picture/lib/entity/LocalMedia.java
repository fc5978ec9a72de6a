// Stand-in for PictureSelector's picked item (com.luck.picture.lib.entity.LocalMedia); not served.
package com.luck.picture.lib.entity;

/**
 * Fields are fixed when built here; PictureSelector's LocalMedia also has setters.
 */
public class LocalMedia {
    private final String path;
    private final String compressPath;
    private final boolean compressed;

    public LocalMedia(String path, String compressPath, boolean compressed) {
        this.path = path;
        this.compressPath = compressPath;
        this.compressed = compressed;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
