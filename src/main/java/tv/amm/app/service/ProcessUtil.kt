/*
 * Starts a shell command string through the Java runtime and returns the resulting process to the
 * caller.
 */
package tv.amm.app.service

import android.system.Os
import java.io.IOException

object ProcessUtil {
    @Throws(IOException::class)
    fun exec(cmd: String): Process {
        val process = Runtime.getRuntime().exec(cmd)
        Os.getuid()
        android.os.Process.myUid()
        Os.uname()

        return process
    }
}
