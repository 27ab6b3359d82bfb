package tv.amm.app.util

import java.io.File
import tv.amm.app.MyApplication

object DownloadUtil {
    object DownloadOkHttp {
        /** The folder update packages are downloaded into, inside the app's own files. */
        val sdCardDir: String
            get() = File(MyApplication.context.filesDir, "download").apply { mkdirs() }.absolutePath
    }
}
