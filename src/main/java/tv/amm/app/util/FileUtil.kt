/*
 * Resolves a file or content Uri to a java.io.File, and turns an image path into a MediaStore Uri,
 * a decoded Bitmap or a JPEG copy in the cache directory. uriToFile picks its route by SDK level.
 * On Q and later, content is copied into the app's external cache. Earlier versions map the Uri
 * back to a real path through external storage, the documents providers and the DATA column.
 * getImageContentUri feeds getBitmapFromPath, which feeds copyFileToLocal, so a null at any step
 * makes the later ones return null.
 */
package tv.amm.app.util

import android.Manifest
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.os.ParcelFileDescriptor
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.content.PermissionChecker
import androidx.core.net.toFile
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.lang.reflect.Array
import kotlin.random.Random

object FileUtil {

    /**
     *  uri 转 file
     */
    fun uriToFile(context: Context, uri: Uri): File? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) uriToFileQ(
            context,
            uri
        ) else uriToFileN(context, uri)
    }

    /**
     * A file Uri is returned as its own path. A content Uri is copied into externalCacheDir under
     * a random number from 0 to 9998 followed by the display name, for example 4821photo.jpg. Each
     * call therefore makes a new copy. Any other scheme, an empty cursor or a null stream gives
     * null.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun uriToFileQ(context: Context, uri: Uri): File? {
        var file: File? = null
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            val path = uri.toFile()
            return path
        } else if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            //把文件复制到沙盒目录
            val contentResolver = context.contentResolver
            val cursor = contentResolver.query(uri, null, null, null, null)
            // The finally closes the cursor whether the copy succeeds or throws.
            try {
            if (cursor?.moveToFirst() == true) {
                val inputStream = contentResolver.openInputStream(uri)
                val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // Only the text after the last slash is kept, so the copy is placed directly in
                // the cache directory.
                val fileName = cursor.getString(columnIndex)?.substringAfterLast('/')
                if (inputStream != null) {
                    file = File(
                        context.externalCacheDir!!.absolutePath,
                        Random.nextInt(0, 9999)
                            .toString() + fileName
                    )
                    // use closes both the input and output streams after FileUtils.copy, even if
                    // the copy throws.
                    inputStream.use {
                        val fos = FileOutputStream(file)
                        fos.use { FileUtils.copy(inputStream, fos) }
                    }
                }
            }
            } finally {
                cursor?.close()
            }
        }
        return file
    }

    /**
     * Tries, in order: a path prefix mapped onto external storage, the file scheme, then the three
     * documents providers. Anything else returns null. Unlike the Q route, this returns the file
     * in place rather than a copy.
     */
    private fun uriToFileN(context: Context, uri: Uri): File? {
        val authority = uri.authority
        val scheme = uri.scheme
        val path2: String? = uri.path
        // 以 /external 或 /external_path 开头的路径映射到外部存储根目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && path2 != null) {
            val externalPaths = arrayOf("/external", "/external_path")
            for (pathStr in externalPaths) {
                // The trailing slash keeps /external from matching /external_path paths. Example:
                // /external/DCIM/a.jpg becomes the external storage root plus /DCIM/a.jpg. It is
                // returned only if that file exists; otherwise the later checks run.
                if (path2.startsWith("$pathStr/")) {
                    val file = File(
                        Environment.getExternalStorageDirectory().absolutePath +
                                path2.replace(pathStr, "")
                    )
                    if (file.exists()) {
                        return file
                    }
                }
            }
        }

        if (scheme == ContentResolver.SCHEME_FILE) {
            return uri.toFile()
        }

        // Document Uris carry a document id. For the storage and media providers it has the form
        // type:path; for downloads it is a number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            DocumentsContract.isDocumentUri(context, uri)
        ) {
            var file: File? = null
            // 判断是否是 ExternalStorageProvider
            if ("com.android.externalstorage.documents" == authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                // For a docId like primary:DCIM/a.jpg, split gives the volume type primary and the
                // relative path DCIM/a.jpg.
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                if (type.equals("primary", ignoreCase = true)) {
                    file = File(Environment.getExternalStorageDirectory().toString() + "/" + split[1])
                } else {
                    // Other volumes are found by reflection over StorageManager.getVolumeList. A
                    // mounted volume matches when its UUID equals the id's type prefix. file stays
                    // null when no volume matches.
                    val mStorageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                    val storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")

                    val getVolumeList = mStorageManager.javaClass.getMethod("getVolumeList")
                    val getUuid = storageVolumeClazz.getMethod("getUuid")
                    val getState = storageVolumeClazz.getMethod("getState")
                    val getPath = storageVolumeClazz.getMethod("getPath")
                    val isPrimary = storageVolumeClazz.getMethod("isPrimary")
                    val isEmulated = storageVolumeClazz.getMethod("isEmulated")

                    val result: Any? = getVolumeList.invoke(mStorageManager)

                    val length = Array.getLength(result)
                    for (i in 0 until length) {
                        val storageVolumeElement: Any = Array.get(result, i)
                        val mounted: Any? =
                            getState.invoke(storageVolumeElement)
                        if ((Environment.MEDIA_MOUNTED == mounted) || (Environment.MEDIA_MOUNTED_READ_ONLY == mounted)) {
                            // The emulated primary volume is skipped here because primary ids are
                            // handled in the branch above.
                            if (isPrimary.invoke(storageVolumeElement) as Boolean
                                    && isEmulated.invoke(storageVolumeElement) as Boolean
                            ) {
                                continue
                            }
                            val uuid: String =
                                getUuid.invoke(storageVolumeElement) as String
                            if (uuid == type) {
                                file = File(getPath.invoke(storageVolumeElement).toString() + "/" + split[1])
                                break
                            }
                        }
                    }
                }
            } else if ("com.android.providers.downloads.documents" == authority) {
                // 判断是否是 DownloadsProvider
                val id = DocumentsContract.getDocumentId(uri)
                if (!TextUtils.isEmpty(id)) {
                    // The numeric document id is appended to the public downloads Uri. A
                    // non-numeric id ends the whole lookup with null.
                    val ur = Uri.parse("content://downloads/public_downloads")

                    val contentUri = ContentUris.withAppendedId(ur, id.toLongOrNull() ?: return null)
                    file = getFileFromUri(context, contentUri)
                }
            } else if ("com.android.providers.media.documents" == authority) {
                // 判断是否是 MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                val contentUri: Uri
                // The part before the colon picks the media collection; any other type returns
                // null. The part after the colon is matched against _ID, so image:42 queries the
                // Images collection for _ID 42.
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                } else {
                    return null
                }

                file = getFileFromUri(context, contentUri, MediaStore.Images.Media._ID + "=?", arrayOf(split[1]))
            } else if ("content" == scheme) {
                // Other content document Uris are read directly through their DATA column.
                file = getFileFromUri(context, uri)
            }
            return file
        }
        return null
    }

    /**
     * Reads the DATA column of the first matching row and wraps that path in a File without
     * checking that it exists. A null cursor, no row or a missing column gives null.
     */
    private fun getFileFromUri(
        context: Context,
        uri: Uri,
        where: String? = null,
        selectionArgs: kotlin.Array<String>? = null
    ): File? {
        var file: File? = null
        val cursor = context.contentResolver.query(
            uri, arrayOf(MediaStore.Images.ImageColumns.DATA),
            where, selectionArgs, null
        )
        if (cursor?.moveToFirst() == true) {
            val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            if (index != -1) {
                val path = cursor.getString(index)
                file = File(path)
            }
        }
        cursor?.close()
        return file
    }

    /**
     * Finds the image row whose DATA equals path and builds its Uri from _ID. Below M, or without
     * WRITE_EXTERNAL_STORAGE, it returns null. When no row matches but the file exists, it inserts
     * a new row and copies the file's bytes into it, returning the new Uri.
     */
    fun getImageContentUri(context: Context?, path: String?): Uri? {
        if (null == context) return null
        if (null == path) return null
        val file = File(path)
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ", arrayOf(path), null
        )
        // The cursor is opened before these checks, so each early return closes it first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cursor?.close()
            return null
        }
        val isGranted = PermissionChecker.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PermissionChecker.PERMISSION_GRANTED
        if (!isGranted) {
            cursor?.close()
            return null
        }
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            val baseUri = Uri.parse("content://media/external/images/media")
            cursor.close()
            return Uri.withAppendedPath(baseUri, "" + id)
        } else if (file.exists()) {
            cursor?.close()
            val values: ContentValues
            values = ContentValues()
            // The display name is the last path segment. The MIME type is PNG only for paths
            // ending in png, and JPEG otherwise.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, path.split("/").last())
            values.put(MediaStore.Images.Media.MIME_TYPE, if (path.endsWith("png")) "image/png" else "image/jpeg")
            // The image goes to a fixed folder under Pictures. If the path contains a slash, a
            // subfolder is added, named after the text before the first slash; that text is empty
            // for a path that begins with a slash.
            values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                if (path.contains("/")) Environment.DIRECTORY_PICTURES + "/PixEz" + "/${
                    path.split("/").first()
                }" else Environment.DIRECTORY_PICTURES + "/PixEz"
            )
            // The new row is empty until the file's bytes are written into it.
            return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.also { uri ->
                context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
            }
        } else {
            cursor?.close()
            return null
        }
    }

    /**
     * Opens a read-only descriptor for the Uri from getImageContentUri and decodes the image from
     * it. The descriptor is closed by use. Any exception is printed and turned into null.
     */
    fun getBitmapFromPath(context: Context, path: String): Bitmap? {
        val bitmap: Bitmap
        try {
            val uri: Uri = getImageContentUri(context, path) ?: return null
            val parcelFileDescriptor: ParcelFileDescriptor? =
                    context.contentResolver.openFileDescriptor(uri, "r")
            bitmap = parcelFileDescriptor.use {
                val fileDescriptor: FileDescriptor? = parcelFileDescriptor?.fileDescriptor
                BitmapFactory.decodeFileDescriptor(fileDescriptor)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
        return bitmap
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 90 into cacheDir/temp.jpg, deleting any earlier
     * file first, so each call overwrites the previous copy. It returns null when no bitmap is
     * found or the write throws. The finally closes the stream in both cases.
     */
    fun copyFileToLocal(context: Context, path: String): File? {
        val bitmap: Bitmap = getBitmapFromPath(context, path) ?: return null
        val f = File(context.cacheDir, "temp.jpg")
        var fOut: FileOutputStream? = null
        try {
            if (f.exists()) {
                f.delete()
            }
            fOut = FileOutputStream(f)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)

            fOut.flush()
            MyLog.d("KtTools getImageFileFromPath", "Save pic success")
        } catch (e: java.lang.Exception) {
            return null
        } finally {
            fOut?.close()
        }

        return f

    }

}
