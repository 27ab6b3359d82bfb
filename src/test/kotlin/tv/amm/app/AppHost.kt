package tv.amm.app

import android.app.Activity
import android.content.SharedPreferences
import android.os.Looper
import android.provider.Settings
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Backend
import tv.amm.app.util.Sp

/**
 * The host's part for tests: one backend stand-in for the whole run, the app pointed at it through
 * the oleg setting, and waiting on the app's requests by running the main looper.
 */
abstract class AppHost {
    /** A phone has an ANDROID_ID; Robolectric's settings start empty. */
    @Before
    fun device() {
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.ANDROID_ID, "5f1e2d3c4b5a6978")
        // Android creates the manifest's providers before the app runs; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "tv.amm.app.firebaseinitprovider")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "tv.amm.app.FacebookInitProvider")
        // Bugly's crash handler would end the test JVM on a stray background exception; report it instead.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
    }

    /** Each test is a fresh install: Sp holds on to the first test's preferences, so they are emptied after each. */
    @After
    fun freshInstall() {
        (Sp::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(Sp) as SharedPreferences).edit().clear().commit()
    }

    companion object {
        val backend: Backend by lazy { Backend().also {
            System.setProperty("amm.base.url", it.start())
            System.setProperty("amm.google.client", "local.apps.googleusercontent.com")
        } }

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend
        }

        fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                // The backend answers each request under its own lock; a check that reads its state takes the same lock.
                if (synchronized(backend) { done() }) return true
                Thread.sleep(20)
            }
            return false
        }

        /** The Activity of that type that the app asked to start, created and resumed the way Android would. */
        fun <T : Activity> next(type: Class<T>): T {
            val app = shadowOf(RuntimeEnvironment.getApplication())
            val started = ArrayList<android.content.Intent>()
            waitUntil {
                generateSequence { app.nextStartedActivity }.forEach { started += it }
                started.any { it.component?.className == type.name }
            }
            val intent = started.firstOrNull { it.component?.className == type.name }
            checkNotNull(intent) { "started ${started.map { it.component?.className }}" }
            return Robolectric.buildActivity(type, intent).setup().get()
        }
    }
}
