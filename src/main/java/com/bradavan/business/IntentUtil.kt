/*
 * Builds a chooser intent for getting an image, offering the gallery picker plus a camera capture
 * option. Each chooser build creates an empty JPEG in the app's external pictures directory and
 * stores its Uri in imageUri, the location the camera is asked to write the photo to.
 */
package com.bradavan.business

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.bradavan.lib_common.base.BaseApplication
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object IntentUtil {
    /**
     * 获取相册（选择照片）
     */
    fun createImageChooserIntent(title: String): Intent {
        val galleryIntent: Intent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
        galleryIntent.type = "image/*"
        val photoIntent: Intent = takePhoto()
        val chooserIntent: Intent = Intent.createChooser(galleryIntent, title)
        // Adds the camera intent as an extra entry listed alongside the apps that handle the
        // gallery request.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(photoIntent))
        return chooserIntent
    }

    /**
     * Replaced whenever takePhoto creates a new file.
     */
    var imageUri: Uri? = null
        internal set

    /**
     * 拍照
     */
    private fun takePhoto(): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(BaseApplication.instance,"com.bradavan.business.provider",createImageFile())
            } else {
                imageUri = Uri.fromFile(createImageFile())
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Without EXTRA_OUTPUT the camera returns only a small thumbnail in the result data.
        if (imageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }
        return intent;
    }


    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = BaseApplication.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts random digits between the prefix and suffix, so two calls in the
        // same second still get distinct names.
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        return imageFile
    }
}
