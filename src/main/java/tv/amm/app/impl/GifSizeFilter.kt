package tv.amm.app.impl

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import com.zhihu.matisse.filter.Filter

/**
 * Lets every picked image through except a GIF that is smaller than minWidth x minHeight pixels
 * or larger than maxSize bytes. A GIF whose size or dimensions cannot be read is let through.
 */
class GifSizeFilter(private val minWidth: Int, private val minHeight: Int, private val maxSize: Int) : Filter() {

    override fun accept(context: Context, uri: Uri): Boolean {
        val resolver = context.contentResolver
        val isGif = resolver.getType(uri) == "image/gif" ||
                uri.lastPathSegment?.endsWith(".gif", ignoreCase = true) == true
        if (!isGif) return true
        if (sizeOf(context, uri) > maxSize) return false
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            return true
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) return true
        return options.outWidth >= minWidth && options.outHeight >= minHeight
    }

    /** Byte length of the image, or -1 when it cannot be read. */
    private fun sizeOf(context: Context, uri: Uri): Long {
        try {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.let { afd ->
                val length = afd.length
                try {
                    afd.close()
                } catch (e: Exception) {
                }
                if (length >= 0) return length
            }
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) return it.getLong(0)
            }
        } catch (e: Exception) {
        }
        return -1
    }
}
