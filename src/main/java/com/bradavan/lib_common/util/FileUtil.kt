/*
 * Turns a content Uri into a File in one of two ways. uri2FileBeforeNougat reads the MediaStore
 * DATA column and creates a new, empty temp file beside the original, named after its name and
 * extension. uri2FileAfterNougat copies the Uri's bytes into the app's files directory through
 * copyFile, which streams them with copyStream. Only the second way carries the content over.
 */
package com.bradavan.lib_common.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.bradavan.beautyinstrument.util.LogUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

object FileUtil {

    /**
     * uri转换成File(7.0前利用_data字段进行转码)
     */
    fun uri2FileBeforeNougat(context: Context, uri: Uri): File {
        // 查询的列：文件路径
        var projection = arrayOf(MediaStore.Images.Media.DATA)
        // Reads the DATA column for the uri; a null cursor, no row or no path falls back to the uri's own path.
        var actualImageCursor = context.contentResolver.query(
                uri,
                projection,
                null, null, null
        )

        val actualImagePath: String
        if (actualImageCursor == null) {
            actualImagePath = uri.path
        } else {
            // 从系统表中查询指定Uri对应的照片
            val columnIndex = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            actualImagePath = (if (actualImageCursor.moveToFirst()) actualImageCursor.getString(columnIndex) else null) ?: uri.path
        }
        actualImageCursor?.close()

        // Everything before the last separator is the directory, e.g. /sdcard/DCIM/IMG_1.jpg gives
        // /sdcard/DCIM; a path with no separator makes lastIndexOf return -1 and substring throw.
        val storageDir = File(actualImagePath.substring(0, actualImagePath.lastIndexOf(File.separator)))
        LogUtil.e("storageDir:$storageDir")

        //截取文件名
        val fileName: String = actualImagePath.substring(actualImagePath.lastIndexOf(File.separator), actualImagePath.lastIndexOf("."))

        LogUtil.e("fileName:$fileName")
        //截取后缀名
        val suffix = actualImagePath.substring(actualImagePath.lastIndexOf("."), actualImagePath.length)
        LogUtil.e("suffix:$suffix")
        // For that path the prefix is /IMG_1, taken from the last separator inclusive up to the
        // last dot, and the suffix is .jpg; createTempFile puts random digits between them, needs
        // a prefix of at least three characters, and creates the file empty.
        return File.createTempFile(
                fileName,           /* 文件前缀 */
                suffix,            /* 文件后缀 */
                storageDir      /* 文件夹 */
        )
    }

    /**
     * uri转换成File(7.0后利用内容解析者copy保存文件)
     */
    fun uri2FileAfterNougat(context: Context, contentUri: Uri): File? {
        val f = context.filesDir
        var fileName = getFileName(contentUri)
        LogUtil.e("fileName:$fileName")
        // A last segment that holds a colon is replaced by a name of the form
        // JPEG_yyyyMMdd_HHmmss.jpg, built from the current time.
        if (fileName != null && fileName.contains(":")) {
            LogUtil.e("fileName:$fileName")
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            fileName = "JPEG_$timeStamp.jpg"
        }
        // A null or empty name returns null, and nothing is copied.
        if (!TextUtils.isEmpty(fileName)) {
            val file = File(f.toString() + File.separator + fileName)
            // copyFile only prints its errors, so the File below is returned even when the copy
            // failed or the Uri gave no stream.
            copyFile(context, contentUri, file)
            return File(file.absolutePath)
        }
        return null
    }

    /**
     * 从uri获取文件名称
     */
    fun getFileName(uri: Uri?): String? {
        if (uri == null)
            return null
        var fileName: String? = null
        val path = uri.path       // 获取路径
        if (path != null) {
            // Keeps what follows the last slash, e.g. /external/images/media/42 gives 42; a path
            // with no slash gives null.
            val index = path.lastIndexOf('/')
            if (index != -1) {
                fileName = path.substring(index + 1)      // 截取文件名
            }
        }
        return fileName
    }

    /**
     * 将uri的内容copy到文件中
     */
    fun copyFile(context: Context, srcUri: Uri, dstFile: File) {
        try {
            // A null stream from the resolver ends the call without creating the destination file.
            val inputStream = context.contentResolver.openInputStream(srcUri) ?: return
            val outputStream = FileOutputStream(dstFile)

            copyStream(inputStream, outputStream)

            // copyStream has already closed both streams through its buffered wrappers, so these
            // calls close them a second time.
            inputStream.close()
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Size in bytes of the copy array and of both buffered streams.
     */
    private const val IO_BUFFER_SIZE = 2 * 1024

    @Throws(Exception::class, IOException::class)
    fun copyStream(input: InputStream, output: OutputStream): Int {
        val buffer = ByteArray(IO_BUFFER_SIZE)
        val inputBuffered = BufferedInputStream(input, IO_BUFFER_SIZE)
        val outputBuffered = BufferedOutputStream(output, IO_BUFFER_SIZE)
        var len = 0
        var size = 0
        try {
            // len starts at 0, so the first pass writes nothing; each later pass writes the bytes
            // read on the pass before, until read returns -1. A 5000-byte input is read as 2048,
            // 2048 and 904 bytes, and the method returns 5000.
            while (len != -1) {
                outputBuffered.write(buffer, 0, len)
                size += len
                len = inputBuffered.read(buffer, 0, IO_BUFFER_SIZE)
            }
            outputBuffered.flush()
        } finally {
            // Closing the buffered wrappers also closes the streams they wrap; any failure to
            // close is ignored.
            try {
                outputBuffered.close()
            } catch (e: IOException) {
            }
            try {
                inputBuffered.close()
            } catch (e: IOException) {
            }
        }
        return size
    }
}
