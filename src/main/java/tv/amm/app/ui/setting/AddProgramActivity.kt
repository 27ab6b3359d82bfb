/*
 * Builds, edits or re-submits a scheduled live program: cover image, title, start time, live type
 * and one topic tag. The intent's "type" extra picks the mode. With 0 the program is added, with 1
 * the ProgramBean passed as "data" is edited, and with 2 that bean pre-fills the form but is
 * submitted as a new program. A cover is picked or captured, sent through a crop request, then
 * uploaded by the view model, whose observed result stores the server URL in fileUrl; submission
 * is refused while that URL is empty. Choosing a live type loads its tags into a flexbox list, and
 * a successful save returns RESULT_OK and closes.
 */
package tv.amm.app.ui.setting

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.TimeUtils
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.makeramen.roundedimageview.RoundedImageView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter

import kotlinx.android.synthetic.main.activity_add_program.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date

import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.LiveType
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.entity.Topic
import tv.amm.app.data.vm.ProgramViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.impl.GifSizeFilter
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.adapter.TagsAdapter
import tv.amm.app.ui.dialog.BottomMenuDialogFragment
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.TimeUtil

class AddProgramActivity : BaseActivity<ProgramViewModel>() {
    /**
     * Created at the end of initView, so it exists before the cover view can be tapped.
     */
    private lateinit var choosePictureDialog: ChoosePictureDialog
    /**
     * The three request codes are told apart in onActivityResult.
     */
    private val CHOOSE_PIC = 100
    /**
     * Mode from the launch intent: 1 edits, 2 re-submits from an existing bean, anything else
     * adds.
     */
    var Type = 0
    /**
     * Only set from the bean in setData and only sent by editProgram, so it stays 0 when adding.
     */
    var ticketPrice = 0
    private val CROP_PIC = 200
    private val TAKE_PICTURE = 300
    /**
     * Set by launchCamera or by the picker result; the camera and crop branches check
     * isInitialized before reading it.
     */
    lateinit var imageUri: Uri
    /**
     * Non-null means the cover came from the camera, so the crop branch uploads this file
     * directly; the picker result clears it so that branch resolves the URI instead.
     */
    var outputImage: File? = null
    /**
     * Server URL of the uploaded cover, or the bean's existing cover in edit modes; empty blocks
     * submission.
     */
    var fileUrl = ""
    /**
     * Appended to on every liveTypes emission, never cleared.
     */
    val TypeList = ArrayList<LiveType>()
    private val tagsAdapter = TagsAdapter()
    /**
     * Selected topic; seeded from the bean, used by the liveTags observer to restore focus, and
     * overwritten from the focused tag on submit.
     */
    var topicId: Long = 0
    private var programBean: ProgramBean? = null
    /**
     * Gate for the confirm button, cleared on tap and restored after a delay.
     */
    var isAddPro = true

    override fun initView() {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        val flexboxLayoutManager = FlexboxLayoutManager(recyclerView.context)
        val decoration = FlexboxItemDecoration(recyclerView.context)
        decoration.setDrawable(ContextCompat.getDrawable(recyclerView.context, R.drawable.shape_search_histroy_divider))
        recyclerView.addItemDecoration(decoration)
        recyclerView.layoutManager = flexboxLayoutManager
        recyclerView.adapter = tagsAdapter
        // Makes the tapped tag the only focused one, then redraws the whole list.
        tagsAdapter.setOnItemClickListener { adapter, view, position ->
            tagsAdapter.data.forEachIndexed { index, any ->
                (any as Topic).focus = (index == position)
            }
            tagsAdapter.notifyDataSetChanged()
        }
        findViewById<RoundedImageView>(R.id.iv_head).setOnClickListener {
            choosePictureDialog.show()
        }
        tv_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows characters left out of 15, e.g. a 12-character title shows 3.
                tv_num.text = (15 - s.length).toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        lv_date.setOnClickListener {
            hideInputKeyboard(lv_date)
            // beginTime2 is now and roundEndTime is now plus one month, so the picker only offers
            // that window.
            val beginTime = Calendar.getInstance()
            val beginTime2 = Calendar.getInstance() // 开始时间
            val roundEndTime = Calendar.getInstance()
            val roundBeginTime = Calendar.getInstance()
            roundBeginTime.time = Date()
            roundBeginTime.add(Calendar.MONTH, 1)
            roundEndTime.time = roundBeginTime.time
            // Parses the shown date back to millis so the picker opens on the current choice; when
            // the text is empty the picker opens on now instead.
            beginTime.apply {
                timeInMillis =
                    TimeUtils.string2Millis(tv_date.text.toString(), "yyyy/MM/dd HH:mm")
            }
            // Year through minute are shown, seconds hidden; the display text and the compact tag
            // use different formats, and the tag is what gets submitted.
            val pvTime: TimePickerView = TimePickerBuilder(this@AddProgramActivity, OnTimeSelectListener { date, v ->
                tv_date.text = TimeUtil.date2String(date, "yyyy/MM/dd HH:mm")
                tv_date.tag = TimeUtil.date2String(date, "yyyyMMddHHmmss")
            })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.sure))
                .setContentTextSize(18)
                .setRangDate(beginTime2, roundEndTime)
                .setDate(if (tv_date.text.toString().isEmpty()) Calendar.getInstance() else beginTime)
                .setSubmitColor(ContextCompat.getColor(this@AddProgramActivity, R.color.bg_selected))
                .setCancelColor(ContextCompat.getColor(this@AddProgramActivity, R.color.bg))
                .setLabel(
                    getString(R.string.prog_year),
                    getString(R.string.prog_month),
                    getString(R.string.prog_day),
                    getString(R.string.prog_hours),
                    getString(R.string.prog_minutes),
                    ""
                )
                .build()
            pvTime.show()
        }
        lv_type.setOnClickListener {
            // Choosing a type reloads that type's tags and keeps its code in the tag for
            // submission.
            val dialogFragment = BottomMenuDialogFragment.newInstance(TypeList) { _, menuItem ->
                mViewModel.liveTags(menuItem.liveCode)
                tv_type.text = menuItem.liveName
                tv_type.tag = menuItem.liveCode
            }
            dialogFragment.show(supportFragmentManager, "")
        }
        tv_confirm.setOnClickListener {
            // Ignore repeated taps for one second
            if (isAddPro) {
                isAddPro = false
                addPrograma()
                // Re-enabled after 1000 ms whether or not validation passed.
                it.postDelayed({ isAddPro = true }, 1000)
            }

        }
        // Read after the listeners are set so setData can fill the views and request tags.
        Type = intent.getIntExtra("type", 0)
        if (Type == 1 || Type == 2) {
            setData()
        }
        choosePictureDialog = ChoosePictureDialog(this@AddProgramActivity) { i ->
            when (i) {
                // Option 1 opens the gallery; without storage permission it only requests it and
                // returns, so the user has to choose again after granting.
                1 ->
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
                        return@ChoosePictureDialog
                    } else {
                        // Single-image picker whose result arrives under CHOOSE_PIC.
                        Matisse.from(this)
                            .choose(MimeType.ofImage()) // 选择 mine 的类型
                            .theme(R.style.Matisse_Dracula) // 黑色主题
                            .countable(true) // 开启数字显示选中顺序
                            .maxSelectable(1) // 最大选择图片数量
                            .addFilter(GifSizeFilter(320, 320, 5 * Filter.K * Filter.K)) // 选择图片大小的过滤
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 屏幕的方向
                            .thumbnailScale(0.85f) // 缩略图的比例
                            .imageEngine(GlideEngine()) // Glide加载方式
                            .showPreview(false)
                            .forResult(CHOOSE_PIC)
                    }

                // Option 2 uses the camera, requesting CAMERA permission first under the same
                // request code as the gallery path.
                2 -> {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        //先检查权限
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.CAMERA),
                            1001
                        )
                        return@ChoosePictureDialog
                    }
                    launchCamera()
                }
            }
        }
    }

    override fun liveData() {
        // Starts the type request before the observers below are attached.
        mViewModel.liveTypes()
        mViewModel.liveTypes.observe(this, Observer {
            TypeList.addAll(it)

        })
        mViewModel.liveTags.observe(this, Observer {
            // Marks the tag whose id equals topicId, which restores the saved selection when
            // editing; with no match nothing is focused.
            it.forEachIndexed { index, resPonseObject ->
                (resPonseObject as Topic).focus = topicId == it[index].topicId
            }
            tagsAdapter.setList(it)
        })
        mViewModel.upload.observe(this, Observer {
            // A null result or blank URL leaves fileUrl empty, so submitting stays blocked until
            // an upload succeeds.
            fileUrl = it?.fileUrl ?: ""
            if (fileUrl.isBlank()) {
                MyToast.show(getString(R.string.fail_upload))
            }
        })
        mViewModel.isSuccess.observe(this, Observer {
            // Only true finishes the screen; false is ignored here.
            if (it) {
                MyToast.show(getString(R.string.add_successfully))
                this@AddProgramActivity.setResult(RESULT_OK, Intent())
                this@AddProgramActivity.finish()
            }
        })
    }

    private fun addPrograma() {
        // Checks run in order and the first failure shows its toast and stops.
        if (TextUtils.isEmpty(fileUrl)) {
            MyToast.show(getString(R.string.choice_cover))
            return
        }
        if (TextUtils.isEmpty(tv_edit.text.toString())) {
            MyToast.show(getString(R.string.choice_title))
            return
        }
        if (TextUtils.isEmpty(tv_date.text.toString())) {
            MyToast.show(getString(R.string.choice_date))
            return
        }
        if (TextUtils.isEmpty(tv_type.text.toString())) {
            MyToast.show(getString(R.string.choice_type))
            return
        }
        // If several tags were focused the last wins; if none, topicId keeps its earlier value,
        // the bean's or 0.
        tagsAdapter.data.forEach {
            if (it.focus) topicId = it.topicId
        }
        // Modes 0 and 2 create a program; mode 1 edits by the bean's id, which setData loaded for
        // that mode.
        if (Type == 0 || Type == 2) {
            mViewModel.addProgram(
                tv_type.tag.toString(),
                fileUrl,
                tv_edit.text.toString(),
                tv_date.tag.toString(),
                topicId
            )
        } else {
            mViewModel.editProgram(
                programBean!!.id,
                tv_type.tag.toString(),
                fileUrl,
                tv_edit.text.toString(),
                tv_date.tag.toString(),
                topicId, ticketPrice
            )
        }

    }


    private fun setData() {
        // Mode 1 gets edit labels, mode 2 re-submit labels.
        if (Type == 1) {
            tb.setTitle(getString(R.string.edit_program))
            tv_confirm.text = getString(R.string.confirm_edit)
        } else {
            tb.setTitle(getString(R.string.again_program))
            tv_confirm.text = getString(R.string.confirm_subscribe)
        }
        // Cast without a null check: this throws if the "data" extra is missing or is not a
        // ProgramBean.
        programBean = intent.getSerializableExtra("data") as ProgramBean
        programBean?.let {
            // Pre-filling fileUrl lets an unchanged cover pass validation without a new upload.
            fileUrl = it.liveCover
            GlideApp.with(this@AddProgramActivity).load(imageUrl(it.liveCover)).placeholder(R.drawable.icon_amm_cover_square_default).into(iv_head)
            tv_edit.setText(it.liveTitle)
            tv_date.text = TimeUtil.formatAddString(it.reservationStartTime, "yyyy/MM/dd HH:mm")
            // Keeps the server's own start-time value so it is sent back unchanged unless the
            // picker replaces it.
            tv_date.tag = it.reservationStartTime
            tv_type.text = it.liveCodeName
            tv_type.tag = it.liveCode
            topicId = it.topicId
            ticketPrice = it.ticketPrice
            // Loads tags for the saved type; the liveTags observer then focuses the saved topicId.
            mViewModel.liveTags(it.liveCode)
        }


    }

    private fun launchCamera() {
        // Reuses one cache file, deleting and recreating it for each capture; an IOException is
        // only printed and the launch goes on.
        outputImage = File(this.cacheDir, "temp.jpg")
        try {
            if (outputImage!!.exists()) {
                outputImage!!.delete()
            }
            outputImage!!.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // From API 24 the camera app needs a content URI from the FileProvider authority; older
        // versions take a plain file URI.
        imageUri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(this, "tv.amm.app.fileprovider", outputImage!!)
        } else {
            Uri.fromFile(outputImage)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera writes the full image to imageUri, so the result intent carries no image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, TAKE_PICTURE)
    }

    override fun getLayout() = R.layout.activity_add_program

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                TAKE_PICTURE -> {
                    if (::imageUri.isInitialized) {
                        // Decoding confirms the capture was written; the crop square uses the
                        // shorter edge, e.g. 1080×1920 gives 1080×1080.
                        val bitmap = contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) };
                        if (bitmap == null) {
                            return
                        } else {
                            iv_head.setImageBitmap(bitmap)
                            val width = if (bitmap.width < bitmap.height) bitmap.width else bitmap.height
                            cropImageUri(imageUri, width, width, CROP_PIC)
                        }
                    }
                }
                CHOOSE_PIC -> {
                    // The picker allows one image, so only the first result is used.
                    imageUri = Matisse.obtainResult(data)[0]
                    outputImage = null
                    // Same shorter-edge crop as the camera path.
                    val bitmap = decodeUriAsBitmap(imageUri)
                    if (bitmap == null) {
                        return
                    } else {
                        val width = if (bitmap.width < bitmap.height) bitmap.width else bitmap.height
                        cropImageUri(imageUri, width, width, CROP_PIC)
                    }
                }
                CROP_PIC -> {
                    if (::imageUri.isInitialized) {
                        val bitmap = decodeUriAsBitmap(imageUri)
                        // Shows the cropped image decoded from imageUri.
                        iv_head.setImageBitmap(bitmap)
                        // Camera path: the captured cache file is uploaded and cleared so the next
                        // crop re-checks its source.
                        if (outputImage != null) {
                            mViewModel.upload(outputImage!!)
                            outputImage = null
                        } else {
                            // Picker path: the URI is queried to reach the image data.
                            val cursor: Cursor? = contentResolver.query(imageUri, null, null, null, null)
                            if (cursor == null) {
                                MyToast.show("File Exception")
                            } else {
                                if (cursor.moveToFirst()) {
                                    // From Android Q the image is read through a file descriptor
                                    // and re-encoded as JPEG at quality 90 into cacheDir/temp.jpg,
                                    // and that copy is uploaded; older versions upload the path
                                    // from the DATA column.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        val bitmap =
                                            contentResolver.openFileDescriptor(imageUri, "r")!!.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
                                        val saveFile = File(cacheDir, "temp.jpg")
                                        if (saveFile.exists()) {
                                            saveFile.delete()
                                        }
                                        val fos = FileOutputStream(saveFile)
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                                        fos.flush()
                                        fos.close()
                                        MyLog.d(this, "Save pic success")
                                        mViewModel.upload(File(saveFile.absolutePath))
                                    } else {
                                        mViewModel.upload(File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))))
                                    }
                                }
                            }
                            // Reached after either branch; the null case only showed a toast.
                            cursor?.close()
                        }
                    }
                }
            }
        }
    }

}
