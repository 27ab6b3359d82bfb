/*
 * Holds face-beauty settings that are saved in Sp. Each level is read from Sp once, when the
 * object is built, with a default used if nothing is stored. Its setter writes only to Sp, so a
 * new value is seen only by a Beauty created later. lastFilterName and selectedBeautyPosition read
 * Sp on every get and write it on every set. Levels for each filter live under keys made from a
 * prefix and the filter name.
 */
package tv.amm.app.ui.live.beauty

import tv.amm.app.util.Sp

class Beauty {


    /**
     * Like every level below, this is fixed once construction ends, because no setter writes back
     * to the field.
     */
    private var mFaceBeautyALLBlurLevel = Sp.getFloatValue("mFaceBeautyALLBlurLevel", 1.0f)


    private var mFaceBeautyType = Sp.getFloatValue("mFaceBeautyType", 0f)

    //美颜 - 磨皮
    private var mFaceBeautyBlurLevel = Sp.getFloatValue("mFaceBeautyBlurLevel", 0.7f)

    //美颜 - 美白
    private var mFaceBeautyColorLevel = Sp.getFloatValue("mFaceBeautyColorLevel", 0.5f)

    //美颜 - 红润
    private var mFaceBeautyRedLevel = Sp.getFloatValue("mFaceBeautyRedLevel", 0.5f)


    //美型 - 亮眼
    private var mBrightEyesLevel = Sp.getFloatValue("mBrightEyesLevel", 1000.7f)

    //美型 - 白牙
    private var mBeautyTeethLevel = Sp.getFloatValue("mBeautyTeethLevel", 1000.7f)

    //美型 - 脸型
    private var mFaceBeautyFaceShape = Sp.getFloatValue("mFaceBeautyFaceShape", 4.0f)

    //大眼
    private var mFaceBeautyEnlargeEye = Sp.getFloatValue("mFaceBeautyEnlargeEye", 0.4f)

    //瘦脸
    private var mFaceBeautyCheekThin = Sp.getFloatValue("mFaceBeautyCheekThin", 0.4f)


    //大眼，备份值
    private var mFaceBeautyEnlargeEye_old = Sp.getFloatValue("mFaceBeautyEnlargeEye_old", 0.4f)

    //瘦脸，备份值
    private var mFaceBeautyCheekThin_old = Sp.getFloatValue("mFaceBeautyCheekThin_old", 0.4f)

    //美型 - 下巴
    private var mChinLevel = Sp.getFloatValue("mChinLevel", 0.3f)

    //美型 - 额头
    private var mForeheadLevel = Sp.getFloatValue("mForeheadLevel", 0.3f)

    //美型 - 鼻子
    private var mThinNoseLevel = Sp.getFloatValue("mThinNoseLevel", 0.5f)

    //美型 - 嘴型
    private var mMouthShape = Sp.getFloatValue("mMouthShape", 0.4f)


    /**
     * getBeautyFilterLevel reads Sp rather than this field, so its value is not seen through the
     * getter.
     */
    private var beautyFilterLevel = 1.0f

    /**
     * The getter ignores the backing field and re-reads Sp each time, so a value stored by another
     * instance shows up here at once; if nothing is stored, it returns "".
     */
    var lastFilterName: String = ""
        get() = Sp.getString("lastFilterName", "")
        set(value) {
            field = value
            Sp.putString("lastFilterName", value)
        }

    /**
     * The initializer reads Sp at construction, but the getter reads Sp again on each access, so
     * the field's own value is never returned.
     */
    var selectedBeautyPosition: Int = Sp.getInt("selectedBeautyPosition", 0)
        get() = Sp.getInt("selectedBeautyPosition", 0)
        set(value) {
            field = value
            Sp.putInt("selectedBeautyPosition", value)
        }

    // Setters only persist the value; getters return the value loaded at construction.
    fun setmFaceBeautyALLBlurLevel(mFaceBeautyALLBlurLevel: Float) {
        Sp.setFloatValue("mFaceBeautyALLBlurLevel", mFaceBeautyALLBlurLevel)
    }

    fun setmFaceBeautyType(mFaceBeautyType: Float) {
        Sp.setFloatValue("mFaceBeautyType", mFaceBeautyType)
    }

    fun setmFaceBeautyBlurLevel(mFaceBeautyBlurLevel: Float) {
        Sp.setFloatValue("mFaceBeautyBlurLevel", mFaceBeautyBlurLevel)
    }

    fun setmFaceBeautyColorLevel(mFaceBeautyColorLevel: Float) {
        Sp.setFloatValue("mFaceBeautyColorLevel", mFaceBeautyColorLevel)
    }

    fun setmFaceBeautyRedLevel(mFaceBeautyRedLevel: Float) {
        Sp.setFloatValue("mFaceBeautyRedLevel", mFaceBeautyRedLevel)
    }

    fun setmBrightEyesLevel(mBrightEyesLevel: Float) {
        Sp.setFloatValue("mBrightEyesLevel", mBrightEyesLevel)
    }

    fun setmBeautyTeethLevel(mBeautyTeethLevel: Float) {
        Sp.setFloatValue("mBeautyTeethLevel", mBeautyTeethLevel)
    }

    fun setmFaceBeautyFaceShape(mFaceBeautyFaceShape: Float) {
        Sp.setFloatValue("mFaceBeautyFaceShape", mFaceBeautyFaceShape)
    }

    fun setmFaceBeautyEnlargeEye(mFaceBeautyEnlargeEye: Float) {
        Sp.setFloatValue("mFaceBeautyEnlargeEye", mFaceBeautyEnlargeEye)
    }

    fun setmFaceBeautyCheekThin(mFaceBeautyCheekThin: Float) {
        Sp.setFloatValue("mFaceBeautyCheekThin", mFaceBeautyCheekThin)
    }

    /**
     * Writes under the backup key only; getmFaceBeautyEnlargeEye_old on this instance keeps
     * returning the value loaded at construction.
     */
    fun setmFaceBeautyEnlargeEye_old(mFaceBeautyEnlargeEye_old: Float) {
        Sp.setFloatValue("mFaceBeautyEnlargeEye_old", mFaceBeautyEnlargeEye_old)
    }

    fun setmFaceBeautyCheekThin_old(mFaceBeautyCheekThin_old: Float) {
        Sp.setFloatValue("mFaceBeautyCheekThin_old", mFaceBeautyCheekThin_old)
    }

    fun setmChinLevel(mChinLevel: Float) {
        Sp.setFloatValue("mChinLevel", mChinLevel)
    }

    fun setmForeheadLevel(mForeheadLevel: Float) {
        Sp.setFloatValue("mForeheadLevel", mForeheadLevel)
    }

    fun setmThinNoseLevel(mThinNoseLevel: Float) {
        Sp.setFloatValue("mThinNoseLevel", mThinNoseLevel)
    }

    fun setmMouthShape(mMouthShape: Float) {
        Sp.setFloatValue("mMouthShape", mMouthShape)
    }

    /**
     * For example, with nothing stored, setmChinLevel(0.6f) followed by getmChinLevel() on the
     * same object still returns 0.3f, and only a new Beauty reads 0.6f.
     */
    fun getmFaceBeautyALLBlurLevel(): Float = mFaceBeautyALLBlurLevel

    fun getmFaceBeautyType(): Float = mFaceBeautyType

    fun getmFaceBeautyBlurLevel(): Float = mFaceBeautyBlurLevel

    fun getmFaceBeautyColorLevel(): Float = mFaceBeautyColorLevel

    fun getmFaceBeautyRedLevel(): Float = mFaceBeautyRedLevel

    fun getmBrightEyesLevel(): Float = mBrightEyesLevel

    fun getmBeautyTeethLevel(): Float = mBeautyTeethLevel

    fun getmFaceBeautyFaceShape(): Float = mFaceBeautyFaceShape

    fun getmFaceBeautyEnlargeEye(): Float = mFaceBeautyEnlargeEye

    fun getmFaceBeautyCheekThin(): Float = mFaceBeautyCheekThin

    fun getmFaceBeautyEnlargeEye_old(): Float = mFaceBeautyEnlargeEye_old

    fun getmFaceBeautyCheekThin_old(): Float = mFaceBeautyCheekThin_old

    fun getmChinLevel(): Float = mChinLevel

    fun getmForeheadLevel(): Float = mForeheadLevel

    fun getmThinNoseLevel(): Float = mThinNoseLevel

    fun getmMouthShape(): Float = mMouthShape

    /**
     * Unlike the fixed getters, this reads Sp on every call. For example, filter "warm" uses key
     * "FaceBeautyFilterLevel_warm" and falls back to 1.0f when that key is missing.
     */
    fun getBeautyFilterLevel(filterName: String): Float {
        return Sp.getFloatValue(FaceBeautyFilterLevel + filterName, 1.0f)
    }

    fun setBeautyFilterLevel(filterName: String, beautyFilterLevel: Float) {
        // Updates the field as well as Sp, but callers read levels back only through Sp.
        this.beautyFilterLevel = beautyFilterLevel
        Sp.setFloatValue(FaceBeautyFilterLevel + filterName, beautyFilterLevel)
    }

    companion object {
        /**
         * The prefix keeps the per-filter keys apart from the fixed setting keys above.
         */
        private const val FaceBeautyFilterLevel = "FaceBeautyFilterLevel_"

    }

}
