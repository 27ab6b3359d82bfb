/*
 * Reads and writes SharedPreferences values of the basic types, string sets, and objects stored as
 * Base64 text. Every setter opens an editor, writes one key and commits synchronously, so the
 * write has finished when the call returns. setObjectToString encodes an object with Java
 * serialization and stores it through setStringValue. getObjectFromString reverses this and
 * returns null on any failure.
 */
package tv.amm.app.util

import android.content.SharedPreferences
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object PreferenceUtil {

    /**
     * 保存String数据
     */
    fun setStringValue(sharedPreferences: SharedPreferences, key: String?, value: String?) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        // commit reports whether the write succeeded. The result is only printed, never returned
        // to the caller.
        val commit = editor.commit()
        print(commit)
    }

    /**
     * 取出String数据
     */
    fun getStringValue(sharedPreferences: SharedPreferences, key: String, defaultValue: String): String {
        // Falls back to defaultValue when the key is missing.
        return sharedPreferences.getString(key, defaultValue)!!
    }

    /**
     * 保存Boolean数据
     */
    fun setBooleanValue(sharedPreferences: SharedPreferences, key: String?, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    /**
     * 取出boolean数据
     */
    fun getBooleanValue(sharedPreferences: SharedPreferences, key: String?, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    /**
     * 保存Int型数据
     */
    fun setIntValue(sharedPreferences: SharedPreferences, key: String, value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.commit()

    }

    /**
     * 取出Int数据
     */
    fun getIntValue(sharedPreferences: SharedPreferences, key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    /**
     * 保存Float型数据
     */
    fun setFloatValue(sharedPreferences: SharedPreferences, key: String?, value: Float) {
        val editor = sharedPreferences.edit()
        editor.putFloat(key, value)
        editor.commit()
    }

    /**
     * 取出float数据
     */
    fun getFloatValue(sharedPreferences: SharedPreferences, key: String?, defaultValue: Float): Float {
        return sharedPreferences.getFloat(key, defaultValue)
    }

    /**
     * 保存Long型数据
     */
    fun setLongValue(sharedPreferences: SharedPreferences, key: String?, value: Long) {
        val editor = sharedPreferences.edit()
        editor.putLong(key, value)
        editor.commit()
    }

    /**
     * 取出long数据
     */
    fun getLongValue(sharedPreferences: SharedPreferences, key: String?, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    /**
     * 读取存储的未知对象
     */
    fun getObjectFromString(sharedPreferences: SharedPreferences, key: String): Any? {
        var obj: Any? = null
        try {
            // Any failure in decoding, reading the stream header or deserializing lands in the
            // catch and leaves obj null.
            val idisStr = getStringValue(sharedPreferences, key, "")
            val idis = Base64.decode(idisStr,Base64.DEFAULT)
            val bArrayInputStream = ByteArrayInputStream(idis)
            val objectInputStream = ObjectInputStream(bArrayInputStream)
            // Callers must cast the result themselves. The stored class must still be loadable and
            // compatible with the saved bytes.
            obj = objectInputStream.readObject()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return obj
    }

    /**
     * 存储对象
     */
    fun setObjectToString(sharedPreferences: SharedPreferences, key: String?, value: Any?) {
        try {
            val baos = ByteArrayOutputStream()
            val oos = ObjectOutputStream(baos)
            oos.writeObject(value)
            // Base64.DEFAULT wraps long output with line breaks, which Base64.decode accepts when
            // reading.
            val str = "" + Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT)
            setStringValue(sharedPreferences, key, str)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    /**
     * 存储set
     */
    fun setSetValue(sharedPreferences: SharedPreferences, key: String?, value: Set<String>?) {
        val editor = sharedPreferences.edit()
        editor.putStringSet(key, value)
        editor.commit()
    }

    /**
     * 取出set
     */
    fun getSetValue(sharedPreferences: SharedPreferences, key: String?, defValue: Set<String>?): Set<String>? {
        // Per the SharedPreferences contract, the returned set must not be modified. Copy it
        // before making changes.
        return sharedPreferences.getStringSet(key, defValue)
    }


}
