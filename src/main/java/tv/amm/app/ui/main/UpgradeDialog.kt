/*
 * Presents version notes and an upgrade button whose tap runs the caller's observer. setData must
 * be called before show: it sets the text, the version and whether the update is forced, which
 * also decides cancelability. When forced, the dialog stays open after the tap; setButtonEnable
 * lets the caller toggle the button meanwhile.
 */
package tv.amm.app.ui.main

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import java.io.File

import tv.amm.app.R
import tv.amm.app.util.DownloadUtil
import tv.amm.app.widget.BaseCenterDialog

/**
 * 版本升级
 */
class UpgradeDialog(context: Context, val observer: () -> Unit) : BaseCenterDialog(context) {

    /**
     * When true, the upgrade tap does not dismiss the dialog, and setData has turned off back and
     * outside-tap cancelling.
     */
    var force = false

    override fun doBusiness() {
        //清除已下载的安装包
        val file = File("${DownloadUtil.DownloadOkHttp.sdCardDir}/amm.apk")
        // Any earlier amm.apk in the download directory is removed each time doBusiness runs.
        if (file.exists()) FileUtils.delete(file)
        //点击升级
        findViewById<QMUIRoundButton>(R.id.upgrade).setOnClickListener {
            observer.invoke()
            if (!force) dismiss()
        }
        // Makes long release notes scrollable inside the fixed dialog.
        findViewById<TextView>(R.id.content).movementMethod = ScrollingMovementMethod.getInstance()
    }

    var versionName = ""
    var text = ""
    fun setData(version: String?, text: String?, isForce: Boolean) {
        //强制更新
        force = isForce
        this.text = text ?: ""
        // A null version or text becomes an empty string, so show never writes null into the
        // views.
        versionName = version ?: ""
        setCanceledOnTouchOutside(!force)
        setCancelable(!force)
    }

    fun setButtonEnable(isEnable:Boolean) {
        findViewById<QMUIRoundButton>(R.id.upgrade).isEnabled = isEnable
    }

    override fun show() {
        super.show()
        findViewById<TextView>(R.id.content).text = text
        findViewById<TextView>(R.id.version).text = versionName
    }

    override fun contentView(): Int {
        return R.layout.dialog_upgrade
    }
}
