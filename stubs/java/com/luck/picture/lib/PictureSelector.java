// Stand-in for PictureSelector 2.x (com.luck.picture.lib.PictureSelector); not served: the pick goes to the
// system's camera or image picker (the host's part), and the picked image is copied into the cache and compressed.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** The options of the pick under way, read back when its result arrives. */
    static Context sContext;
    static PictureSelectionModel sPending;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
        sContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        // mimeType is ignored and only images are offered, while the library also picks video or
        // audio for the matching PictureMimeType.
        return new PictureSelectionModel(mActivity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(mActivity, true);
    }

    /** The picked image as a cached copy: compressed to JPEG when compress is on and it exceeds the minimum size. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // At most one item is built here, from the Intent's data Uri or camera bitmap, whereas the
        // library reads the selected list from the Intent's extras.
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel options = sPending;
        if (data == null || sContext == null || options == null) {
            return result;
        }
        File out = new File(PictureFileUtils.getCacheDir(sContext), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = data.getData();
        Bundle extras = data.getExtras();
        try {
            if (uri != null) {
                try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                        : sContext.getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            } else if (extras != null && extras.get("data") instanceof Bitmap) {
                try (OutputStream os = new FileOutputStream(out)) {
                    ((Bitmap) extras.get("data")).compress(Bitmap.CompressFormat.JPEG, 100, os);
                }
            } else {
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        boolean compressed = false;
        if (options.compress && out.length() > options.minimumCompressSize * 1024L) {
            Bitmap bitmap = BitmapFactory.decodeFile(out.getPath());
            File small = new File(out.getParentFile(), "CMP_" + out.getName());
            if (bitmap != null) {
                try (OutputStream os = new FileOutputStream(small)) {
                    compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (compressed) {
                out.delete();
                out = small;
            }
        }
        result.add(new LocalMedia(uri != null ? uri.toString() : out.getPath(), out.getPath(), compressed));
        return result;
    }
}
