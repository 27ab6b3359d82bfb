/*
 * Lets the user pick simplified Chinese, Hong Kong Chinese or US English, and applies the choice
 * only after Play split install has fetched that language's resources. initView wires three rows
 * that set type and move a single check mark. It then preselects the saved or device-derived
 * choice and hooks the title option to changeLanguage. A successful change restarts the task at
 * the main screen with settings on top.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import java.util.Locale
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL
import tv.amm.app.network.interceptor.CommonInterceptor
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

class LanguageActivity : BaseActivity<NULL>() {

    var lang = "CN"
    var country = "zh"
    override fun getLayout(): Int {
        return R.layout.activity_language
    }

    /**
     * Selected row: 0 for simplified Chinese, 1 for Hong Kong Chinese, 2 for English; -1 is only
     * the value before initView assigns one.
     */
    var type = -1
    override fun initView() {
        lang = resources.configuration.locale.language
        country = resources.configuration.locale.country
        findViewById<RelativeLayout>(R.id.zh).setOnClickListener {
            findViewById<ImageView>(R.id.tw_ck).visibility = View.GONE
            findViewById<ImageView>(R.id.en_ck).visibility = View.GONE
            findViewById<ImageView>(R.id.zh_ck).visibility = View.VISIBLE
            type = 0
        }
        findViewById<RelativeLayout>(R.id.tw).setOnClickListener {
            findViewById<ImageView>(R.id.tw_ck).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.en_ck).visibility = View.GONE
            findViewById<ImageView>(R.id.zh_ck).visibility = View.GONE
            type = 1
        }
        findViewById<RelativeLayout>(R.id.en).setOnClickListener {
            findViewById<ImageView>(R.id.tw_ck).visibility = View.GONE
            findViewById<ImageView>(R.id.en_ck).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.zh_ck).visibility = View.GONE
            type = 2

        }
        // Makes the simplified Chinese row the starting selection; the saved or derived choice
        // below replaces it when that choice is 0, 1 or 2.
        findViewById<RelativeLayout>(R.id.zh).performClick()
        findViewById<TitleView>(R.id.tb).setTvOptionClick {
            changeLanguage(type) {
                // Finishes every activity in the stack, then starts MainActivity with
                // SettingsActivity above it, so the user returns to settings on screens created
                // after the choice was saved.
                MyApplication.activityStack.map { it.finish() }
                val intent = Intent(this@LanguageActivity, MainActivity::class.java)
                intent.putExtra("language", true)
                val intents = arrayOf(intent, Intent(this@LanguageActivity, SettingsActivity::class.java))
                startActivities(intents)

            }
        }
        type = Sp.getInt("LANGUAGE",-1)
        // With nothing saved, the choice follows the device locale: zh with country CN gives 0, zh
        // with any other country such as TW gives 1, and any other language gives 2.
        if (type==-1) {
            val lan = resources.configuration.locale.language
            val cou = resources.configuration.locale.country
            type = if (lan == "zh") {
                if (cou == "CN") 0 else 1
            } else {
                2
            }
        }

            when (type) {
                0 -> {
                    findViewById<RelativeLayout>(R.id.zh).performClick()
                }
                1 -> {
                    findViewById<RelativeLayout>(R.id.tw).performClick()
                }
                2 -> {
                    findViewById<RelativeLayout>(R.id.en).performClick()
                }
            }
    }


    /**
     * Any type other than 0 or 1 falls to US English, and the split request uses only the bare
     * language, so types 0 and 1 both install zh. Only on success are type stored under LANGUAGE
     * and the language_country string, for example zh_HK, stored under LANGUAGE_VALUE and handed
     * to CommonInterceptor, and only then is observer called. On failure a toast is shown and
     * nothing is saved.
     */
    private fun changeLanguage(type: Int, observer: () -> Unit) {
        val locale: Locale = when (type) {
            0 -> {
                Locale.SIMPLIFIED_CHINESE
            }
            1 -> {
                Locale("zh", "HK")
            }
            else -> {
                Locale.US
            }
        }

        val request: SplitInstallRequest = SplitInstallRequest.newBuilder()
            .addLanguage(Locale.forLanguageTag(locale.language))
            .build()
        SplitInstallManagerFactory.create(this)
            .startInstall(request).addOnSuccessListener {
                Sp.putInt("LANGUAGE", type)
                Sp.putString("LANGUAGE_VALUE",locale.language+"_"+locale.country)
                CommonInterceptor.LANGUAGE = locale.language+"_"+locale.country
                observer()
            }.addOnFailureListener {
                MyToast.show("DOWNLOAD ERROR")
            }

    }


    override fun liveData() {

    }

}
