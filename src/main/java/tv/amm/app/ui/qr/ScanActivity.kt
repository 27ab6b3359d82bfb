/*
 * Gets a photo from the camera app, decodes a QR code from it with ZXing and passes the text on.
 * Each scan() checks the camera permission, asks for it if it is missing, and otherwise launches
 * the camera into a fresh cache file; a granted permission result launches it too.
 * onActivityResult reads that file back through imageUri, so launchCamera must have run first.
 */
package tv.amm.app.ui.qr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL
import tv.amm.app.util.MyToast

/**
 * Scans a web-login QR code: a picture taken with the camera app (as InfoActivity takes an
 * avatar) is decoded, and its text goes to AuthLoginActivity as "accId". A picture without a
 * code shows a message, and the button takes another.
 */
class ScanActivity : BaseActivity<NULL>() {
    /**
     * Request code that ties the camera launch to onActivityResult.
     */
    private val TAKE_PICTURE = 300
    /**
     * Content Uri of the photo file, set by launchCamera before the camera starts and read in
     * onActivityResult.
     */
    lateinit var imageUri: Uri

    override fun getLayout(): Int = R.layout.activity_scan

    override fun initView() {
        findViewById<Button>(R.id.scan).setOnClickListener { scan() }
        // Scanning starts as soon as the screen opens.
        scan()
    }

    private fun scan() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which launches the camera when the
            // permission is granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1001)
        } else {
            launchCamera()
        }
    }

    private fun launchCamera() {
        // The camera writes into an empty cacheDir/scan.jpg.
        val outputImage = File(cacheDir, "scan.jpg")
        if (outputImage.exists()) outputImage.delete()
        outputImage.createNewFile()
        // The camera app gets a content Uri from the FileProvider instead of the file path.
        imageUri = FileProvider.getUriForFile(this, "tv.amm.app.fileprovider", outputImage)
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intentCamera, TAKE_PICTURE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result counts; an empty result, as after a cancelled request, shows the
        // refusal message.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        } else {
            MyToast.show(getString(R.string.refuse_permission))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != TAKE_PICTURE) return
        // Backing out of the camera leaves the scan.
        if (resultCode != Activity.RESULT_OK) {
            finish()
            return
        }
        val bitmap = contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) }
        val code = bitmap?.let { decode(it) }
        // A photo that cannot be read and a photo without a code both show the tip and keep the
        // activity open.
        if (code == null) {
            findViewById<TextView>(R.id.tip).visibility = View.VISIBLE
            return
        }
        startActivity(Intent(this, AuthLoginActivity::class.java).putExtra("accId", code))
        finish()
    }

    /** The text of the QR code in [bitmap], or null when it shows none. */
    private fun decode(bitmap: Bitmap): String? {
        // ARGB pixels row by row, width times height entries, in the form RGBLuminanceSource
        // takes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            // HybridBinarizer turns the luminance into black and white before QRCodeReader looks
            // for a code; a code that cannot be found or read throws ReaderException.
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }

    override fun liveData() {
    }
}
