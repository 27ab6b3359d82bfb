/*
 * Exposes values from the native library, which the init block loads when this object is first
 * accessed.
 */
package tv.amm.cpp

object HyperV {

    init {
        System.loadLibrary("oleg")
    }

    external fun timId(): Long

    external fun baseUrl(): String

    external fun testUrl(): String

    external fun crash(): String

    external fun licenceKey(): String

    external fun licenceURL(): String

    external fun googleSignIn(): String
}
