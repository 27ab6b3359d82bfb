/*
 * Keeps the app's persisted settings in one private SharedPreferences file and funnels every typed
 * read and write through PreferenceUtil, passing the shared prefs instance. Login data and the
 * photo upload config are split into one string entry per field on save. The photo config is
 * rebuilt from those same keys on read, so a save and a later read meet only through the key
 * names.
 */
package tv.amm.app.util

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.fastjson.JSONException
import com.blankj.utilcode.util.GsonUtils
import tv.amm.app.MyApplication
import tv.amm.app.data.entity.AliPhotoConfig
import tv.amm.app.data.entity.Login

object Sp {
    private const val SHARE_PREFERENCE_NAME = "amm"
    /**
     * Opened once, when Sp is first touched, so MyApplication.context must already be usable at
     * that moment.
     */
    private var prefs: SharedPreferences = MyApplication.context.getSharedPreferences(
        SHARE_PREFERENCE_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * 保存登录信息
     */
    fun saveLogin(login: Login) {
        // Each Login field goes under its own uppercase key; token and tokenType read ACCESS_TOKEN
        // and TOKEN_TYPE back and yield "" when nothing was saved.
        putString("ACCESS_TOKEN", login.access_token)
        putString("EXPIRES_IN", login.expires_in)
        putString("REFRESH_TOKEN", login.refresh_token)
        putString("TOKEN_TYPE", login.token_type)
        putString("SCOPE", login.scope)
    }

    /**
     * 获取ACCESS_TOKEN
     */
    @JvmStatic
    val token: String
        get() = getString("ACCESS_TOKEN", "")

    @JvmStatic
    val tokenType: String
        get() = getString("TOKEN_TYPE", "")

    /**
     * 获取ACCOUNT
     */
    val account: String get() {
        // Like the other profile getters here, this falls back to "" when the key is absent, so
        // callers cannot tell an empty value from a missing one.
        return getString("ACCOUNT")
    }

    /**
     * 获取NICKNAME
     */
    val nickname: String get() {
        return getString("NICKNAME")
    }

    /**
     * 获取头像
     */
    val avatar: String get() {
        return getString("AVATAR")
    }

    /**
     * 获取TIM_ACCOUNT
     */
    val timAccount: String get() {
        return getString("TIM_ACCOUNT")
    }

    /**
     * 获取TIM_USERSIG
     */
    fun getTimUserSig(): String {
        return getString("TIM_USERSIG")
    }

    /**
     * 获取ROOM_LIVEID
     */
    val roomAccount: Int get() {
        // Read as an Int with default 0, so an absent ROOM_LIVEID looks the same as a stored 0.
        return getInt("ROOM_LIVEID")
    }

    /**
     * 获取dataId
     */
    fun getDataId(): String {
        return getString("dataId")
    }

    /**
     * 获取groupId
     */
    fun getGroupId(): String {
        return getString("groupId")
    }

    //用int类型存储指定String的值
    fun putInt(key: String, value: Int) {
        // The typed getters below take the caller's default, or 0, "" or false where a default
        // parameter exists, when the key is absent.
        PreferenceUtil.setIntValue(prefs, key, value)
    }

    //用float类型存储指定String的值
    fun setFloatValue(key: String?, value: Float) {
        PreferenceUtil.setFloatValue(prefs, key, value)
    }

    //从sp中取float类型数据
    fun getFloatValue(key: String?, defaultValue: Float): Float {
        return PreferenceUtil.getFloatValue(prefs, key, defaultValue)
    }

    //用long类型存储指定String的值
    fun putLong(key: String?, value: Long) {
        PreferenceUtil.setLongValue(prefs, key, value)
    }

    //从sp中取long类型数据
    fun getLongValue(key: String?, defaultValue: Long): Long {
        return PreferenceUtil.getLongValue(prefs, key, defaultValue)
    }

    //从sp中取int类型数据
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return PreferenceUtil.getIntValue(prefs, key, defaultValue)
    }

    //用String类型存储指定String的值
    fun putString(key: String?, value: String?) {
        PreferenceUtil.setStringValue(prefs, key, value)
    }

    //从sp中取String类型数据
    fun getString(key: String, defaultValue: String = ""): String {
        return PreferenceUtil.getStringValue(prefs, key, defaultValue)
    }

    //boolean类型存储指定String的值
    fun putBool(key: String?, value: Boolean) {
        PreferenceUtil.setBooleanValue(prefs, key, value)
    }

    //从sp中取boolean类型数据
    fun getBool(key: String?, defaultValue: Boolean = false): Boolean {
        return PreferenceUtil.getBooleanValue(prefs, key, defaultValue)
    }

    fun putAliPhotoConfig(result: String?) {
        try {
            // When parsing yields null, the safe calls hand null to every putString below rather
            // than skipping them.
            val aliPhotoConfig = GsonUtils.fromJson(result, AliPhotoConfig::class.java)
            putString("SecurityToken", aliPhotoConfig?.SecurityToken)
            putString("endpoint", aliPhotoConfig?.endpoint)
            putString("AccessKeyId", aliPhotoConfig?.AccessKeyId)
            putString("AccessKeySecret", aliPhotoConfig?.AccessKeySecret)
            putString("expiration", aliPhotoConfig?.expiration)
            putString("Duration", aliPhotoConfig?.Duration)
            putString("StatusCode", aliPhotoConfig?.StatusCode)
            putString("fileBucketName", aliPhotoConfig?.fileBucketName)
            putString("videoBucketName", aliPhotoConfig?.videoBucketName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Always builds a new object despite the nullable type; each field read independently, with ""
     * for any key never saved. The argument order must match AliPhotoConfig's constructor, since
     * all nine are plain strings.
     */
    val aliPhotoConfig: AliPhotoConfig? get() {
        return AliPhotoConfig(
            getString("SecurityToken"),
            getString("endpoint"),
            getString("AccessKeyId"),
            getString("AccessKeySecret"),
            getString("expiration"),
            getString("Duration"),
            getString("StatusCode"),
            getString("fileBucketName"),
            getString("videoBucketName")
        )
    }
}
