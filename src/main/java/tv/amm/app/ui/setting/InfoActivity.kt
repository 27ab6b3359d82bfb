/*
 * Shows the user's profile and lets them edit nickname, account ID, signature, sex, birthday,
 * region and avatar. Text fields and region are edited in other activities started for a result,
 * while sex and birthday use dialogs. Each change goes to UserViewModel as one "key=value" string
 * through updateUserData. An avatar goes from the gallery picker or the camera, through an
 * optional crop, to upload, and the returned URL is then sent as "avatar=...". Every non-null
 * update response calls getUserInfo, and the info observer then redraws all views and refreshes
 * the cached region fields.
 */
package tv.amm.app.ui.setting

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.IOException
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.impl.GifSizeFilter
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.userinfo.CountryInfoActivity
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil

/**
 * Profile editing screen whose view model is UserViewModel; view setup happens in initView and all
 * server results arrive through the observers registered in liveData.
 */
class InfoActivity : BaseActivity<UserViewModel>() {


    private lateinit var choosePictureDialog: ChoosePictureDialog
    private lateinit var chooseSexDialog: ChooseSexDialog
    private lateinit var chooseDateDialog: ChooseDateDialog
    /**
     * Latest profile from the info LiveData; stays null until the first response, and until then
     * the name and signature rows do nothing when tapped.
     */
    private var user: User? = null

    /**
     * URI of the image in the current avatar flow: the camera output file after launchCamera, or
     * the picked item after CHOOSE_PIC; the crop step reads it again.
     */
    lateinit var imageUri: Uri
    /**
     * Set only by launchCamera; when it is non-null on a CROP_PIC result, this file is uploaded
     * directly instead of reading imageUri through a cursor.
     */
    var outputImage: File? = null

    /**
     * Request codes that route onActivityResult; they must stay distinct from each other and from
     * the literal codes 0, 1, 2 and 17 used for the text and region screens.
     */
    private val CHOOSE_PIC = 0x00064
    private val CROP_PIC = 200
    private val TAKE_PICTURE = 300

    private val IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg"//temp file
    /**
     * Avatar URL from the last upload response, or "" when the response had none.
     */
    var fileUrl = ""
    private var countryInfo: String = ""
    /**
     * Current region names and IDs, seeded from the profile in liveData and replaced by
     * CountryInfoActivity results; they are passed back so the picker opens on the current
     * selection.
     */
    var country: String = ""
    var countryId: String = ""
    var city: String = ""
    var cityId: String = ""
    var province: String = ""
    var provinceId: String = ""

    /**
     * Runs the token check, starts both profile loads, builds the dialogs and finally wires the
     * row click handlers.
     */
    override fun initView() {
        // A missing token opens the login screen but does not stop setup, so the profile requests
        // below are still made.
        if (Sp.token.isNullOrBlank()){
            startActivity(Intent(this, MultipleLoginActivity::class.java))
            MultipleLoginActivity.openActivity = true
        }
        // getUserInfo feeds the info observer, and loadEditState fills editState, which the ID row
        // checks before allowing an edit.
        mViewModel.getUserInfo()
        mViewModel.loadEditState()

        // The dialog reports 1 for gallery and 2 for camera; each needs its permission first, and
        // if that is missing onRequestPermissionsResult resumes the same action once it is
        // granted.
        choosePictureDialog = ChoosePictureDialog(this) {
            when (it) {
                1 -> {
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1001
                        )
                    } else {
                        // Gallery picker limited to one image, which lets onActivityResult read
                        // only the first returned URI.
                        Matisse.from(this)
                            .choose(MimeType.ofImage())
                            .theme(R.style.Matisse_Dracula)
                            .countable(true)
                            .maxSelectable(1)
                            .addFilter(GifSizeFilter(320, 320, 5242880))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .thumbnailScale(0.85f)
                            .imageEngine(GlideEngine())
                            .showPreview(false)
                            .forResult(CHOOSE_PIC)
                    }
                }
                2 -> {
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.CAMERA),
                            1001
                        )
                    } else {
                        launchCamera()
                    }
                }
            }
        }
        chooseSexDialog = ChooseSexDialog(this)
        // Updates the label right away, then sends the raw code: 0 shows secret, 1 shows man, any
        // other value shows woman.
        chooseSexDialog.setListener {
            findViewById<TextView>(R.id.tv_sex).text = when (it) {
                0 -> getString(R.string.secret)
                1 -> getString(R.string.man)
                else -> getString(R.string.woman)
            }
            mViewModel.updateUserData("sex=$it")
        }
        chooseDateDialog = ChooseDateDialog(this)
        // The label shows month and day unpadded, but the server value pads them to two digits:
        // year 1990, month 3, day 7 shows "1990-3-7" and sends "birthday=19900307".
        chooseDateDialog.setDateListener { year, month, day ->
            findViewById<TextView>(R.id.tv_birthday).text = "$year-$month-$day"
            mViewModel.updateUserData("birthday=$year" + StringBuffer()
                .apply { if (month < 10) append("0") }.append(month) + StringBuffer().apply {
                    if (day < 10) append(
                        "0"
                    )
                }.append(day))
        }
        click()
    }

    fun click() {
        // One Intent is shared by the name, ID and signature rows; each click overwrites both
        // extras before launching, and the request code (0, 1 or 2) tells onActivityResult which
        // field came back.
        val intent = Intent(this, SetInfoActivity::class.java)
        findViewById<RelativeLayout>(R.id.rl_name).setOnClickListener {
            user?.nickname?.let { name ->
                intent.putExtra("ARGS_ENTER_TYPE", 0)
                intent.putExtra("ARGS_ENTER_DATA", name)
                startActivityForResult(intent, 0)
            }
        }

        findViewById<RelativeLayout>(R.id.rl_id).setOnClickListener {
            // Nothing happens until loadEditState has filled editState; after that the account can
            // be edited only while editAccount is true, and otherwise a toast says it was already
            // changed.
            mViewModel.editState?.let {
                if (it.editAccount) {
                    user?.account?.let { id ->
                        intent.putExtra("ARGS_ENTER_TYPE", 1)
                        intent.putExtra("ARGS_ENTER_DATA", id)
                        startActivityForResult(intent, 1)
                    }
                } else {
                    MyToast.show(getString(R.string.amm_id_updated))
                }
            }
        }

        findViewById<RelativeLayout>(R.id.rl_signature).setOnClickListener {
            user?.signature?.let { signature ->
                intent.putExtra("ARGS_ENTER_TYPE", 2)
                intent.putExtra("ARGS_ENTER_DATA", signature)
                startActivityForResult(intent, 2)
            }
        }

        findViewById<CircleImageView>(R.id.head).setOnClickListener {
            choosePictureDialog.show()
        }

        findViewById<TextView>(R.id.tv_change).setOnClickListener {
            choosePictureDialog.show()
        }

        // Request code 17 returns region names and IDs, which onActivityResult copies into the
        // fields and shows in tv_area.
        findViewById<RelativeLayout>(R.id.rl_area).setOnClickListener {
            val intent1 = Intent(this, CountryInfoActivity::class.java)
            intent1.putExtra("countryName", country)
            intent1.putExtra("countryId", countryId)
            intent1.putExtra("provinceName", province)
            intent1.putExtra("provinceId", provinceId)
            intent1.putExtra("cityName", city)
            intent1.putExtra("cityId", cityId)
            startActivityForResult(intent1, 17)
        }

        findViewById<RelativeLayout>(R.id.rl_sex).setOnClickListener {
            chooseSexDialog.show()
        }
        findViewById<RelativeLayout>(R.id.rl_birthday).setOnClickListener {
            chooseDateDialog.show()
        }
    }
    /**
     * Prepares an empty file for the camera app to write into, then starts capture with
     * TAKE_PICTURE.
     */
    private fun launchCamera() {
        // A fixed name in cacheDir, so each capture replaces the last one; the Android Q+ gallery
        // branch writes to the same name.
        outputImage = File(cacheDir, "temp.jpg")
        try {
            if (outputImage!!.exists()) outputImage!!.delete();
            outputImage!!.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
            this,
            "tv.amm.app.fileprovider", outputImage!!
        ) else Uri.fromFile(outputImage)
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intentCamera, TAKE_PICTURE)
    }

    /**
     * Both permissions use request code 1001, so the action to resume is chosen from the first
     * requested permission, not from the request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denial, or an empty result from a cancelled request, shows the refusal toast.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// permission success
            if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .theme(R.style.Matisse_Dracula)
                    .countable(true)
                    .maxSelectable(1)
                    .addFilter(GifSizeFilter(320, 320, 5242880))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .showPreview(false)
                    .forResult(CHOOSE_PIC)
            }
            if (permissions[0] == Manifest.permission.CAMERA) {
                launchCamera()
            }
        } else { // permission fail
            MyToast.show(getString(R.string.refuse_permission))
        }
    }

    /**
     * Dispatches every result started from this screen by request code; cancelled or failed
     * results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // Region result: the label joins the names that are present, so country A, province B and
        // blank city shows "A-B", and a blank province shows only the country.
        if (requestCode == 17) {
            if (data != null) {
                country = data.getStringExtra("countryName").toString()
                countryId = data.getStringExtra("countryId").toString()    //获取返回的值
                province = data.getStringExtra("provinceName").toString()
                provinceId = data.getStringExtra("provinceId").toString()    //获取返回的值
                city = data.getStringExtra("cityName").toString()
                cityId = data.getStringExtra("cityId").toString()    //获取返回的值
                if (! country.isBlank() && !province.isBlank() && !city.isBlank()){
                    findViewById<TextView>(R.id.tv_area).text = java.lang.String.format("$country-$province-$city")
                } else if (! country.isBlank() && !province.isBlank()){
                    findViewById<TextView>(R.id.tv_area).text = java.lang.String.format("$country-$province")
                } else{
                    findViewById<TextView>(R.id.tv_area).text = country
                }
            }
        } else if (requestCode == 0) {
            // The new nickname comes back in the "result" extra and is sent as "nickname=<value>";
            // the redraw waits for the update observer.
            mViewModel.updateUserData("nickname=${data?.getStringExtra("result")}")
        } else if (requestCode == 1) {
            // The account result sends no update from here; the edit state and profile are
            // reloaded so both the ID and the editAccount flag show the change.
            MyToast.show(getString(R.string.update_success))
            mViewModel.loadEditState()
            mViewModel.getUserInfo()
        } else if (requestCode == 2) {
            mViewModel.updateUserData("signature=${data?.getStringExtra("result")}")
        } else if (requestCode == TAKE_PICTURE) {
            if (imageUri == null) {
                return
            }
            // The captured photo is decoded from the camera output and shown at once; a stream
            // that cannot be opened ends handling with no crop.
            val bitmap =
                contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) } ?: return
            findViewById<CircleImageView>(R.id.head).setImageBitmap(bitmap)
            // The shorter side is used for both crop dimensions, so a 3000×4000 photo asks for
            // 3000×3000.
            val size =
                if (bitmap.width < bitmap.height) bitmap.width else bitmap.height
            cropImageUri(imageUri, size, size, CROP_PIC)
        } else if (requestCode == CHOOSE_PIC) {
            // Only the first URI is read, because the picker was limited to one selection.
            val uris = Matisse.obtainResult(data)
            imageUri = uris[0]
            if (imageUri == null) {
                return
            }
            val bitmap: Bitmap? = decodeUriAsBitmap(imageUri)
            findViewById<CircleImageView>(R.id.head).setImageBitmap(bitmap)
            // outputImage is set only by launchCamera. It is cleared here so a picked image never
            // uploads the camera file instead.
            outputImage = null
            if (outputImage != null) {
                mViewModel.upload(outputImage!!)
                outputImage = null
            } else {
                // The picked image is uploaded from the provider row; a row that is missing or
                // empty means no upload happens.
                val cursor: Cursor? = contentResolver.query(imageUri, null, null, null, null)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Before Android Q the DATA column holds a file path that can be uploaded
                        // directly; from Q on, that path is not used and the image is read through
                        // a file descriptor instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            val displayName: Int =
                                cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                            val displayPath: String = cursor.getString(displayName)
                            val file = File(displayPath)
                            mViewModel.upload(file)
                        } else {
                            // The image is decoded and re-encoded as JPEG at quality 90 into
                            // cacheDir/temp.jpg, and that copy is uploaded.
                            val pfd =
                                contentResolver.openFileDescriptor(imageUri, "r")!!

                            // Get the bitmap and compress it
                            val fileDescriptor: FileDescriptor = pfd.fileDescriptor
                            val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                            pfd.close()
                            val file = File(cacheDir, "temp.jpg")
                            if (file.exists()) {
                                file.delete()
                            }
                            val fOut = FileOutputStream(file)
                            image.compress(Bitmap.CompressFormat.JPEG, 90, fOut)
                            fOut.flush()
                            fOut.close()
                            MyLog.d(this,"Save pic success")
                            mViewModel.upload(File(file.absolutePath))
                        }
                    }
                    cursor.close()
                } else {
                    MyToast.show("File Exception")
                }
            }
        } else if (requestCode == CROP_PIC) {
            if (imageUri == null) {
                return
            }
            // Shows the cropped image read back from imageUri before uploading it.
            val bitmap: Bitmap? = decodeUriAsBitmap(imageUri)
            findViewById<CircleImageView>(R.id.head).setImageBitmap(bitmap)
            // After a camera capture, outputImage is still set, so the camera file is uploaded and
            // the field cleared, which stops a later pick from sending it again.
            if (outputImage != null) {
                mViewModel.upload(outputImage!!)
                outputImage = null
            } else {
                // Gallery images use the same two-way upload as CHOOSE_PIC: a file path before
                // Android Q, and a re-encoded JPEG copy in cacheDir from Q on.
                val cursor: Cursor? = contentResolver.query(imageUri, null, null, null, null)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            val displayName: Int =
                                cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                            val displayPath: String = cursor.getString(displayName)
                            val file = File(displayPath)
                            mViewModel.upload(file)
                        } else {
                            val pfd =
                                contentResolver.openFileDescriptor(imageUri, "r")!!

                            // Get the bitmap and compress it
                            val fileDescriptor: FileDescriptor = pfd.fileDescriptor
                            val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                            pfd.close()
                            val file = File(cacheDir, "temp.jpg")
                            if (file.exists()) {
                                file.delete()
                            }
                            val fOut = FileOutputStream(file)
                            image.compress(Bitmap.CompressFormat.JPEG, 90, fOut)
                            fOut.flush()
                            fOut.close()
                            MyLog.d(this,"Save pic success")
                            mViewModel.upload(File(file.absolutePath))
                        }
                    }
                    cursor.close()
                } else {
                    MyToast.show("File Exception")
                }
            }
        }
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row the URI's provider returns for the
     * query.
     */
    private fun queryName(resolver: ContentResolver, uri: Uri): String {
        val returnCursor: Cursor = resolver.query(uri, null, null, null, null)!!
        val nameIndex: Int = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        returnCursor.moveToFirst()
        val name = returnCursor.getString(nameIndex)
        returnCursor.close()
        return name
    }

    override fun getLayout(): Int {
        return R.layout.activity_info
    }

    /**
     * Registers the observers that close each request loop: profile data fills the views, update
     * responses show a message and reload, and upload responses trigger the avatar update.
     */
    override fun liveData() {
        // Writes every field each time a profile arrives, so it also overwrites any label set
        // earlier from a dialog or result.
        mViewModel.info.observe(this) {
            user = it
            it?.let { user ->
                findViewById<TextView>(R.id.tv_name).text = user.nickname
                findViewById<TextView>(R.id.tv_signature).text =
                    if (user.signature.isNullOrBlank()) getString(R.string.show_me) else user.signature
                findViewById<TextView>(R.id.tv_birthday).text =
                    StringUtil.formatNormalDate(user.birthday.toString()) ?: getString(R.string.input_birthday)
                findViewById<TextView>(R.id.tv_id).text = user.account
                // Here only 2 shows woman; any code other than 0, 1 or 2 shows secret.
                findViewById<TextView>(R.id.tv_sex).text = when (user.sex) {
                    0 -> getString(R.string.secret)
                    1 -> getString(R.string.man)
                    2 -> getString(R.string.woman)
                    else -> getString(R.string.secret)
                }
                // Uses the same region label rule as the CountryInfoActivity result: only present
                // parts are joined with "-", and the country is shown alone otherwise.
                if (!user.country.isNullOrBlank() && !user.province.isNullOrBlank() && !user.city.isNullOrBlank()){
                    findViewById<TextView>(R.id.tv_area).text = java.lang.String.format("${user.country}-${user.province}-${user.city}")
                }else if(!user.country.isNullOrBlank() && !user.province.isNullOrBlank()){
                    findViewById<TextView>(R.id.tv_area).text = java.lang.String.format("${user.country}-${user.province}")
                }else{
                    findViewById<TextView>(R.id.tv_area).text = user.country
                }


                GlideApp.with(this).load(user.avatar.imageUrl())
                    .placeholder(R.drawable.head_default).centerCrop()
                    .into(findViewById<CircleImageView>(R.id.head))
                // Blank or null location values become "", so the region picker always gets
                // non-null extras.
                country = if(user.country.isNullOrBlank()) "" else user.country!!
                countryId = if(user.countryId.isNullOrBlank()) "" else user.countryId!!
                province = if(user.province.isNullOrBlank()) "" else user.province!!
                provinceId = if(user.provinceId.isNullOrBlank()) "" else user.provinceId!!
                city = if(user.city.isNullOrBlank()) "" else user.city!!
                cityId = if(user.cityId.isNullOrBlank()) "" else user.cityId!!

            }
        }
        // Code 0 is a success and reloads editState, which matters after an account change; every
        // other code shows the server message.
        mViewModel.update.observe(this) {
            it?.let {
                if (it.code == 0) {
                    MyToast.show(getString(R.string.update_success))
                    mViewModel.loadEditState()
                } else if (it.code == 2206) {
                    MyToast.show(it.message)
                } else {
                    MyToast.show(it.message!!)
                }
                // Runs for every non-null response, success or not, so the screen is redrawn from
                // the server's current profile.
                mViewModel.getUserInfo()
            }
        }
        // Second step of the avatar flow: a URL returned by the upload is saved as "avatar=<url>",
        // and that update's response then reloads the profile and the head image.
        mViewModel.upload.observe(this) {
            fileUrl = it?.fileUrl ?: ""
            if (fileUrl.isBlank()) {
                MyToast.show(getString(R.string.fail_upload))
            } else {
                mViewModel.updateUserData("avatar=${fileUrl}")
            }
        }
    }

}
