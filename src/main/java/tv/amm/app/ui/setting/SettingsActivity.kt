/*
 * Settings screen that links to sub-screens, logs the user out, checks for app updates and uploads
 * a picked photo. Each click listener is wired once in initView. The update check is split in two:
 * the check_update click calls mViewModel.getUpdate(), and the reply arrives through the
 * configuration LiveData observed in liveData(). That reply either opens an UpgradeDialog, which
 * routes to transferToGooglePlay, or shows a "latest version" toast. The app version literal
 * "1.8.2" appears both in the version label and in the comparison, so the two must change
 * together.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo

import java.io.Serializable

import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.config.Constants
import tv.amm.app.data.vm.SettingViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.network.api
import tv.amm.app.network.buildUrl
import tv.amm.app.network.fetchBase
import tv.amm.app.router.Router
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.main.UpgradeDialog
import tv.amm.app.ui.me.BlackListActivity
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.AliPhotoUploadManager
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil

class SettingsActivity : BaseActivity<SettingViewModel>(){
    var dialog : AlertDialog? = null


    override fun getLayout() = R.layout.settings_activity

    override fun initView() {
        // This AlertDialog repeats the logout steps of the quit button's ConfirmDialog, and
        // onDestroy dismisses it if it is still showing.
        dialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.logout))
            .setNegativeButton(getString(R.string.cancel)) { dialog, i -> dialog.dismiss() }
            .setPositiveButton(getString(R.string.sure)) { dialog, i ->
                fetchBase { api.bindToken("111")}
                // Each stored credential (access token, refresh token, account and IM
                // account/signature) is overwritten with an empty string rather than removed.
                Sp.putString("ACCESS_TOKEN", "")
                Sp.putString("REFRESH_TOKEN", "")
                Sp.putString("ACCOUNT", "")
                Sp.putString("TIM_ACCOUNT", "")
                Sp.putString("TIM_USERSIG", "")
                // The IM session is closed before imLoginStatus is set to 0, so observers see
                // the logged-out state only after logout has run.
                IMTool.logout()
                GlobalVar.imLoginStatus.value = 0
                Constants.isJump = false;
                startActivity(Intent(this, MultipleLoginActivity::class.java))
                finish()
            }.create()

        findViewById<RelativeLayout>(R.id.change_language).setOnClickListener {
            startActivity(Intent(this,LanguageActivity::class.java))
        }
        // With no stored token there is no logged-in user, so the profile section and the quit
        // button are hidden.
        if(Sp.token.isEmpty()){
            findViewById<LinearLayout>(R.id.ly_info).visibility = View.GONE
            findViewById<Button>(R.id.quit).visibility = View.GONE
        }
        // The same literal is compared against the server's appVersion in liveData.
        findViewById<TextView>(R.id.version).text = "1.8.2"

        findViewById<RelativeLayout>(R.id.profile).setOnClickListener {
            startActivity(Intent(this, InfoActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.security).setOnClickListener {
            startActivity(Intent(this, SecurityActivity::class.java))
        }
        findViewById<Button>(R.id.quit).setOnClickListener {
            this.let {
                // Confirming runs the full logout: credentials are cleared, IM is logged out and
                // its status reset, and MultipleLoginActivity is opened while this screen
                // finishes.
                ConfirmDialog.Builder(it)
                    .message(getString(R.string.logout))
                    .setPositive {
                        it.fetchBase { api.bindToken("111")  }
                        Sp.putString("ACCESS_TOKEN", "")
                        Sp.putString("REFRESH_TOKEN", "")
                        Sp.putString("ACCOUNT", "")
                        Sp.putString("TIM_ACCOUNT", "")
                        Sp.putString("TIM_USERSIG", "")
                        IMTool.logout()
                        GlobalVar.imLoginStatus.value = 0
                        Constants.isJump = false;
                        startActivity(Intent(this, MultipleLoginActivity::class.java))
                        finish()
                    }
                    .build()
                    .show()
            }
        }
        findViewById<RelativeLayout>(R.id.permission).setOnClickListener {
            goIntentSetting()
        }
        findViewById<RelativeLayout>(R.id.help).setOnClickListener {
            // Router.go receives whatever "feedback_url" holds in Sp at tap time.
            Router.go(Sp.getString("feedback_url"), this@SettingsActivity)
        }
        findViewById<RelativeLayout>(R.id.blackListLayout).setOnClickListener {
            startActivity(Intent(this, BlackListActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.changeAccountLayout).setOnClickListener {
            startActivity(Intent(this, ChangeAccountActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.myManager).setOnClickListener {
            startActivity(Intent(this, MyAdministratorsActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.notifyLayout).setOnClickListener {
            startActivity(Intent(this, MessageSettingActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.about).setOnClickListener {
            val map = hashMapOf(
                "url" to buildUrl("cms/category/4.html"),
                "title" to getString(R.string.about_us))
            val intent = Intent(this, WebActivity::class.java)
            // Each map entry becomes an extra under the same key ("url", "title"). The cast
            // selects the Serializable overload of putExtra, and String satisfies it.
            for (s in map.keys) {
                intent.putExtra(s, map[s] as Serializable?)
            }
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.check_update).setOnClickListener {
            // No result is returned here; the reply is handled by the configuration observer in
            // liveData.
            mViewModel.getUpdate()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first photo returned by EasyPhotos is used. A missing or empty list, or a null
        // uri on that photo, ends the method without uploading.
        val resultPhotos: ArrayList<Photo>? =
            data?.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
        if (resultPhotos == null || resultPhotos.isEmpty()) {
            return
        }
        if (resultPhotos[0].uri == null) {
            return
        }
        //定义bitmap
        var bitMap: Bitmap? = null
        //通过Uri获取到bitmap
        bitMap = decodeUriAsBitmap(resultPhotos[0].uri!!)
        // If the uri cannot be decoded into a bitmap, the upload is skipped; otherwise the photo's
        // file path, not the bitmap, is passed to upload.
        if (bitMap == null) return
        val width: Int = bitMap.width
        val height: Int = bitMap.height
        AliPhotoUploadManager.getInstance().init()
        AliPhotoUploadManager.getInstance().upload(0, resultPhotos[0].path)
    }
    /**
     * Opens the system app-details screen for package "tv.amm.app", where permissions can be
     * changed. If no activity can handle the intent, the exception is only printed and the tap has
     * no visible effect.
     */
    private fun goIntentSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", "tv.amm.app", null)
        intent.data = uri
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun liveData() {
        // A non-blank appVersion shorter than 3 characters passes neither check, so no dialog or
        // toast appears. A newer version with a blank appUrl also shows nothing.
        mViewModel.configuration.observe(this) { configuration ->
            if (configuration?.appVersion != null && configuration.appVersion!!.length >= 3) {
                // Versions are compared part by part as numbers, e.g. "1.9.0" is newer than the
                // current "1.8.2", so an update is offered.
                val latestVersion: String = configuration.appVersion!!
                if (!"1.8.2".contains("/")) {
                    val currentVersion: String = "1.8.2"
                    if (StringUtil.compareVersions(latestVersion, currentVersion) > 0) {
                        if (configuration?.appUrl != null && configuration?.appUrl != "" && !configuration.appUrl!!.isBlank()) {
                            val appUrl = configuration.appUrl
                            val update = UpgradeDialog(this) {
                                if (appUrl!!.startsWith("market://")) {
                                    transferToGooglePlay(appUrl)
                                } else if (appUrl.startsWith("http")) {
                                    transferToGooglePlay(appUrl)
                                }
                            }
                            update.setData(
                                configuration.appVersion,
                                configuration.updateMsg,
                                configuration.forceType == 1
                            )
                            update.show()
                        }
                    } else {
                        MyToast.show(getString(R.string.latest_version))
                    }
                }
            }
            // A null configuration also lands here, because configuration?.appVersion is then
            // null.
            if (configuration?.appVersion == null || configuration?.appVersion == "" || configuration?.appVersion!!.isBlank()) {
                MyToast.show(getString(R.string.latest_version))
            }
        }
    }

    /**
     * setPackage restricts the intent to the Play Store app. If that app is absent, startActivity
     * throws and the exception text is shown as a toast instead.
     */
    fun transferToGooglePlay(playStoreUrl: String?) {
        try {
            val uri = Uri.parse(playStoreUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Try Google play
            intent.setPackage("com.android.vending")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            MyToast.show(e.toString())
        }
    }
    override fun onDestroy() {
        // The reference is cleared whether or not the dialog was dismissed, so it is not held past
        // destruction.
        if (dialog != null) {
            if (dialog!=null&&dialog!!.isShowing&&!this.isFinishing()) {
                dialog!!.dismiss()
            }
            dialog = null
        }
        checkMainActivity()
        super.onDestroy()
    }
}
