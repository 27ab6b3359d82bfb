/*
 * Base activity that wires layout, view model, language and login-expiry handling for every screen
 * built on it. onCreate runs transition, sets the layout, adds the activity to
 * MyApplication.activityStack, then runs args, builds mViewModel through genericInstance, and only
 * then calls initView and liveData, so subclasses can use mViewModel in those two. The
 * login-expiry observer is created at the end of onCreate and attached only between onResume and
 * onPause, so only the foreground activity reacts to GlobalVar.loginExpired. The coroutine scope
 * comes from MainScope and is cancelled in onDestroy after the activity leaves the stack.
 */
package tv.amm.app.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.play.core.splitcompat.SplitCompat
import java.io.FileNotFoundException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.im.IMTool
import tv.amm.app.network.genericClass
import tv.amm.app.network.genericInstance
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.dialog.LogoutDialog
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.util.Sp

abstract class BaseActivity<X : MyViewModel> : AppCompatActivity(),
	CoroutineScope by MainScope() {
	lateinit var mViewModel: X

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		transition()
		setContentView(getLayout())
		// The lock on activityStack is held only for the add; the checkMainActivity loop reads the
		// stack without it.
		synchronized(MyApplication.activityStack) { MyApplication.activityStack.add(this) }

		args()
		// args runs first so subclasses can read intent extras before the view model is built.
		mViewModel = ViewModelProvider(this,
			object : ViewModelProvider.Factory {
				override fun <T : ViewModel> create(modelClass: Class<T>): T {
					return genericInstance(
						this@BaseActivity, this@BaseActivity
					)
				}
			}).get(genericClass(this))

		initView()
		liveData()

		// Assigned here and read in onResume; lifecycle order puts onCreate before onResume, so
		// the lateinit field is set by then.
		observer = Observer<Boolean> { b ->
			if (b) {
				LogoutDialog(this).show()
				Sp.putString("ACCESS_TOKEN", "")
				Sp.putString("REFRESH_TOKEN", "")
				// Resetting the value to false stops the next resumed activity from showing the
				// dialog again for the same expiry.
				GlobalVar.loginExpired.value = false
				IMTool.logout()
			}
		}
	}

	/**
	 * Runs before onCreate, so the locale getter is read before any layout is inflated.
	 */
	override fun attachBaseContext(newBase: Context) {
		// 按保存的语言设置Locale
		val configuration = Configuration()
		configuration.setLocale(locale)
		super.attachBaseContext(newBase.createConfigurationContext(configuration))
		// Called after super.attachBaseContext so the activity already has its base context.
		SplitCompat.installActivity(this)
	}

	/**
	 * Maps the int Sp.getInt returns for LANGUAGE (default -1): 0 is simplified Chinese, 1 is
	 * zh-HK, -1 keeps the device default, and any other value, such as 2, falls to Locale.US.
	 */
	private val locale: Locale
		get() {
			return when (Sp.getInt("LANGUAGE", -1)) {
				0 -> Locale.SIMPLIFIED_CHINESE
				1 -> Locale("zh", "HK") //繁体中文
				-1 -> Locale.getDefault()
				else -> Locale.US
			}
		}

	abstract fun getLayout(): Int

	abstract fun initView()

	abstract fun liveData()

	protected open fun transition() {}

	protected open fun args() {}

	/**
	 * Starts MainActivity only when no MainActivity instance is in activityStack, so there is
	 * never a second one from this path.
	 */
	open fun checkMainActivity() {
		var tag = false
		for (activity in MyApplication.activityStack) {
			if (activity is MainActivity) tag = true
		}
		if (!tag) startActivity(Intent(this, MainActivity::class.java))
	}

	/**
	 * Returns false and opens the login screen after passing NEED_LOGIN=true to Sp when the token
	 * is blank; isLogin makes the same test without side effects.
	 */
	open fun checkLogin(): Boolean {
		return if (Sp.token.isBlank()) {
			Sp.putBool("NEED_LOGIN", true)
			startActivity(Intent(this, MultipleLoginActivity::class.java))
			false
		} else true
	}

	open fun isLogin(): Boolean {
		return !Sp.token.isBlank()
	}

	private lateinit var observer: Observer<Boolean>
	override fun onResume() {
		super.onResume()
		GlobalVar.loginExpired.observe(this, observer)
	}

	override fun onPause() {
		super.onPause()
		GlobalVar.loginExpired.removeObserver(observer)
	}

	private var isLoginExpired = false
	/**
	 * While isLoginExpired is true, the back key skips super.onKeyDown, so the default back
	 * handling does not run.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK && isLoginExpired) {
			return false
		}
		return super.onKeyDown(keyCode, event)
	}

	/**
	 * Returns null when the stream cannot be opened, when openInputStream returns null, or when
	 * the data does not decode; use closes the stream, and exceptions other than
	 * FileNotFoundException still propagate.
	 */
	fun decodeUriAsBitmap(uri: Uri): Bitmap? {
		var bitmap: Bitmap? = null
		try {
			bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
		} catch (e: FileNotFoundException) {
			e.printStackTrace()
			return null
		}
		return bitmap
	}

	/**
	 * outputX and outputY are passed as an aspect ratio, not a pixel size; the result arrives in
	 * onActivityResult under requestCode.
	 */
	fun cropImageUri(uri: Uri, outputX: Int, outputY: Int, requestCode: Int) { //裁剪图片Uri
		val intent = Intent("com.android.camera.action.CROP")
		intent.setDataAndType(uri, "image/*")
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
		intent.putExtra("crop", "true")
		intent.putExtra("aspectX", outputX) //设置宽高比例
		intent.putExtra("aspectY", outputY)
		intent.putExtra("scale", true)
		// With return-data false, the cropped image is expected at this same uri, overwriting the
		// source, not in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri) //设置图片的输出Uri路径
		intent.putExtra("return-data", false)
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
		intent.putExtra("noFaceDetection", true)
		startActivityForResult(intent, requestCode)
	}

	override fun onDestroy() {
		// Removing the activity from the stack and cancelling its coroutines come before
		// super.onDestroy, so no coroutine launched here outlives the activity.
		MyApplication.removeActivity(this)
		cancel()
		super.onDestroy()
	}

	fun hideInputKeyboard(v: View) {

		val imm: InputMethodManager =
			getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
	}

	/**
	 * The cast needs a SimpleItemAnimator; if itemAnimator is null or another type, it throws.
	 * Setting it to null afterwards removes all item animations.
	 */
	open fun androidx.recyclerview.widget.RecyclerView.cancelFlashing() {

		(itemAnimator as androidx.recyclerview.widget.SimpleItemAnimator).supportsChangeAnimations = false

		itemAnimator = null

	}


	/**
	 * The RecyclerView is passed only so layout params are resolved; with attachToRoot false, the
	 * caller must attach the returned view.
	 */
	open fun emptyView(recyclerView: androidx.recyclerview.widget.RecyclerView): View {
		val empty = layoutInflater.inflate(R.layout.empty_view, recyclerView, false)

		return empty
	}
}
