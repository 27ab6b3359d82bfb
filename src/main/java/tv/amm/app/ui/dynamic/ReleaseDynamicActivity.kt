/*
 * Lets the user compose and publish a post made of text with @-mentions, up to nine images or a
 * single video, and an optional location, visibility code and share target. Media enter from the
 * "photoList" intent extra, the gallery result or the camera callback, and every path funnels into
 * analyticalSelectResults, which replaces the grid adapter's list. ItemTouchHelper reorders that
 * same list in place by dragging. The commit button uploads each file through
 * AliPhotoUploadManager and collects "path?size=w*h" strings in photoUrl. Once the uploads finish,
 * commit builds the request for the view model, and the liveData observer launches any chosen
 * share and finishes the activity.
 */
package tv.amm.app.ui.dynamic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.dialog.RemindDialog
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnCallbackListener
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.permissions.PermissionConfig
import com.luck.picture.lib.permissions.PermissionUtil
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DensityUtil
import com.luck.picture.lib.utils.MediaUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.permissionx.guolindev.PermissionX

import java.util.Collections

import kotlinx.android.synthetic.main.activity_release_dynamic.*

import org.json.JSONArray
import org.json.JSONObject

import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.DynamicPermissionBean
import tv.amm.app.data.entity.LocationPoiBean
import tv.amm.app.data.entity.UrlBean
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.DynamicViewModel
import tv.amm.app.ui.chat.FriendActivity
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.dynamic.listener.DragListener
import tv.amm.app.ui.setting.ChoosePictureDialog
import tv.amm.app.util.AliPhotoUploadManager
import tv.amm.app.util.MyToast
import tv.amm.app.util.SystemUtil

/**
 * All seven clickable views set in initView share the single onClick below, which routes by view
 * id; the back arrow and the grid items have their own listeners.
 */
class ReleaseDynamicActivity : BaseActivity<DynamicViewModel>(), View.OnClickListener {
    companion object {
        /**
         * Request codes matched in onActivityResult. The picker results arrive there under the
         * literal codes 188 and 909 instead of these constants.
         */
        const val REQUEST_LOCATION = 101
        const val REQUEST_PERMISSION = 102
        const val REQUEST_FRIEND_INFO = 103
    }

    /**
     * Created in initRecyclerView over mData. Its data list is what gets previewed, reordered,
     * uploaded and saved across recreation.
     */
    private var photoAdapter: GridImageAdapter? = null
    private var loadingView: LoadingPopupView? = null
    /**
     * Visibility code returned by DynamicPermissionActivity. It stays 0 until the user picks one,
     * is sent back as the "code" extra when that screen is reopened, and goes first into
     * releaseDynamic.
     */
    private var authCode = 0
    private var mData = ArrayList<LocalMedia>()
    private var choosePictureDialog: ChoosePictureDialog? = null
    /**
     * Last place returned by LocationPoiActivity. It is handed back to that screen only when its
     * isDefaultData is false.
     */
    var locationInfo: LocationPoiBean? = null
    internal val TAG = "ReleaseDynamicActivity"
    /**
     * locationText holds "city - address" and latLngText holds "longitude,latitude". Both stay
     * null until a place is chosen, and both are reset to null when the dismiss entry is picked,
     * so commit then sends no location.
     */
    private var locationText : String? = null
    private var latLngText : String? = null
    /**
     * Set to "video" or "image" in onClick just before uploading. commit reads it to choose the
     * cover and the type sent to the server.
     */
    private var typeCode = ""
    private var isHasLiftDelete : Boolean = false
    private var selectorStyle: PictureSelectorStyle? = null
    /**
     * Filled by the upload callbacks in completion order. It is cleared on each commit press, so
     * its size counts only the current batch's successes.
     */
    private var photoUrl : MutableList<String> = ArrayList()
    private var notifyPersonList: MutableMap<String, String> = LinkedHashMap()
    private var fileList : MutableList<LocalMedia> = ArrayList()
    /**
     * Server path of the uploaded first video frame. It stays empty when no frame could be
     * extracted.
     */
    internal var videoFirstImage = ""
    /**
     * These two flags alternate so that each drag plays the grow animation once and the matching
     * shrink once. needScaleBig is cleared when growing starts and set again when shrinking ends.
     * needScaleSmall is set only when growing ends.
     */
    internal var needScaleBig: Boolean = true
    internal var needScaleSmall: Boolean = false
    //设置选择数
    private val maxSelectNum = 9

    /**
     * initLoadView runs first so that loadingView exists before any upload can call show on it.
     */
    override fun initView() {
        initLoadView()
        iconFacebook.setOnClickListener(this)
        iconWhats.setOnClickListener(this)
        iconLine.setOnClickListener(this)
        btnCommit.setOnClickListener(this)
        tvLocation.setOnClickListener(this)
        tvPermission.setOnClickListener(this)
        tvNoticeFriend.setOnClickListener(this)

        // Each share icon is shown only when SystemUtil reports the given package as installed, so
        // a hidden icon can never be selected.
        if(!SystemUtil.appInstalledOrNot(this, "com.whatsapp")){
            iconWhats.visibility = View.GONE
        } else {
            iconWhats.visibility = View.VISIBLE
        }

        if(!SystemUtil.appInstalledOrNot(this, "com.instagram.android")){
            iconLine.visibility = View.GONE
        } else {
            iconLine.visibility = View.VISIBLE
        }
        tvLocation.text = getString(R.string.choose_location_hint)
        // Leaving through the back arrow needs confirmation. Only the positive button finishes, so
        // the draft is discarded only on confirm.
        iv_back.setOnClickListener {
            val confirmDialog = ConfirmDialog.Builder(this)
                .title(getString(R.string.tips))
                .message(getString(R.string.dynamicLeaveTip))
                .setNegativeButtonVisible(true)
                .setPositive {
                    finish()
                }
                .build()
            confirmDialog.show()
        }

        tvSurplus.text = SpannedString(SpannableStringBuilder().append(""))
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // remaining = 150 - length, and the counter appears once remaining is 20 or less. For
            // example, 140 characters show 10 remaining, and 129 characters hide the counter. The
            // colour span runs from index 2 to one before the end of the formatted text, so it
            // depends on the layout of the words_remaining string.
            override fun afterTextChanged(s: Editable?) {
                if (150 - s.toString().length <= 20) {
                    tvSurplus.visibility = View.VISIBLE
                    val strShow = String.format(
                        getString(R.string.words_remaining),
                        150 - s.toString().length
                    )
                    val span = SpannableString(strShow)
                    span.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(this@ReleaseDynamicActivity, R.color.bg_selected)),
                        2,
                        strShow.length - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvSurplus.text = span
                } else {
                    tvSurplus.visibility = View.GONE
                }
                // At 150 characters or more a toast appears on every further edit. The text itself
                // is not cut here.
                if (s.toString().length >= 150) {
                    ToastUtils.showShort(getString(R.string.dynamic_content_limit))
                }
            }
        })
    }

    /**
     * The grid has to exist before the "photoList" extra is applied. Otherwise photoAdapter is
     * still null and analyticalSelectResults would skip updating the display.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRecyclerView(savedInstanceState)
        val intent = intent
        // This local shadows the field of the same name, which is why the next lines use
        // this.fileList for the field.
        val fileList = intent?.getParcelableArrayListExtra<LocalMedia>("photoList")
        if(!fileList.isNullOrEmpty()){
            this.fileList.addAll(fileList)
            analyticalSelectResults(fileList)
        }
    }

    /**
     * Builds a three-column grid with 8dp spacing. Change animations are turned off so that the
     * notifyItemChanged after each drag rebinds without a cross-fade. The cast assumes the
     * RecyclerView's default animator, which is a SimpleItemAnimator.
     */
    private fun initRecyclerView(savedInstanceState: Bundle?) {
        val manager: RecyclerView.LayoutManager =
            FullyGridLayoutManager(
                this, 3,
                GridLayoutManager.VERTICAL, false
            )
        rvFiles.layoutManager = manager
        val animator: RecyclerView.ItemAnimator? = rvFiles.itemAnimator
        if (animator != null) {
            (animator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        rvFiles.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                DensityUtil.dip2px(this, 8f), false
            )
        )
        photoAdapter = GridImageAdapter(this, mData)
        //最大图片选择数量 int
        photoAdapter!!.setSelectMax(maxSelectNum)
        rvFiles.adapter = photoAdapter
        // Restores the list that onSaveInstanceState wrote under "selectorList" after recreation.
        // It refills mData after the adapter was built over it.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList<LocalMedia>("selectorList") != null) {
            mData.clear()
            savedInstanceState.getParcelableArrayList<LocalMedia>("selectorList")?.let { mData.addAll(it) }
        }

        // The style must be built before any click can open the preview or the gallery, because
        // both read selectorStyle.
        photoWechatStyle()
        // 设置点击事件
        setOnItemClicker()
    }

    /**
     * Fills one PictureSelectorStyle, shared by the preview and the gallery, with title-bar,
     * bottom-bar and main-list settings. It only assigns values; nothing opens here.
     */
    private fun photoWechatStyle(){
        selectorStyle = PictureSelectorStyle()
        val selectMainStyle = SelectMainStyle()
        selectMainStyle.isSelectNumberStyle = true
        selectMainStyle.isPreviewSelectNumberStyle = false
        selectMainStyle.isPreviewDisplaySelectGallery = true
        selectMainStyle.selectBackground = R.drawable.ps_default_num_selector
        selectMainStyle.previewSelectBackground = R.drawable.ps_preview_checkbox_selector
        selectMainStyle.selectNormalBackgroundResources = R.drawable.ps_select_complete_normal_bg
        selectMainStyle.selectNormalTextColor =
            ContextCompat.getColor(this, R.color.ps_color_53575e)
        selectMainStyle.selectNormalText = getString(R.string.ps_send)
        selectMainStyle.adapterPreviewGalleryBackgroundResource = R.drawable.ps_preview_gallery_bg
        selectMainStyle.adapterPreviewGalleryItemSize = DensityUtil.dip2px(this, 52f)
        selectMainStyle.previewSelectText = getString(R.string.ps_select)
        selectMainStyle.previewSelectTextSize = 14
        selectMainStyle.previewSelectTextColor =
            ContextCompat.getColor(this, R.color.ps_color_white)
        selectMainStyle.previewSelectMarginRight = DensityUtil.dip2px(this, 6f)
        selectMainStyle.selectBackgroundResources = R.drawable.ps_select_complete_bg
        selectMainStyle.selectText = getString(R.string.ps_send_num)
        selectMainStyle.selectTextColor = ContextCompat.getColor(this, R.color.ps_color_white)
        selectMainStyle.mainListBackgroundColor =
            ContextCompat.getColor(this, R.color.ps_color_black)
        selectMainStyle.isCompleteSelectRelativeTop = true
        selectMainStyle.isPreviewSelectRelativeBottom = true
        selectMainStyle.isAdapterItemIncludeEdge = false

        // 头部TitleBar 风格
        val titleBarStyle = TitleBarStyle()
        titleBarStyle.isHideCancelButton = true
        titleBarStyle.isAlbumTitleRelativeLeft = true
        titleBarStyle.titleAlbumBackgroundResource = R.drawable.ps_album_bg
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow)
        titleBarStyle.previewTitleLeftBackResource = R.drawable.ps_ic_normal_back

        // 底部NavBar 风格
        val bottomNavBarStyle = BottomNavBarStyle()
        bottomNavBarStyle.bottomPreviewNarBarBackgroundColor =
            ContextCompat.getColor(this, R.color.ps_color_half_grey)
        bottomNavBarStyle.setBottomPreviewNormalText(getString(R.string.ps_preview))
        bottomNavBarStyle.bottomPreviewNormalTextColor =
            ContextCompat.getColor(this, R.color.ps_color_9b)
        bottomNavBarStyle.bottomPreviewNormalTextSize = 16
        bottomNavBarStyle.isCompleteCountTips = false
        bottomNavBarStyle.bottomPreviewSelectText = getString(R.string.ps_preview_num)
        bottomNavBarStyle.bottomPreviewSelectTextColor =
            ContextCompat.getColor(this, R.color.ps_color_white)
        selectorStyle?.titleBarStyle = titleBarStyle
        selectorStyle?.bottomBarStyle = bottomNavBarStyle
        selectorStyle?.selectMainStyle = selectMainStyle
    }

    /**
     * Tapping a tile opens a full-screen preview of the whole adapter list at that position, and
     * deleting inside the preview goes through MyExternalPreviewEventListener. The adapter's
     * openPicture callback opens the gallery/camera chooser.
     */
    private fun setOnItemClicker(){
        photoAdapter?.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener{
            override fun onItemClick(v: View?, position: Int) {
                PictureSelector.create(this@ReleaseDynamicActivity)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectorUIStyle(selectorStyle)
                    .isPreviewFullScreenMode(true)
                    .setExternalPreviewEventListener(MyExternalPreviewEventListener(photoAdapter!!))
                    .startActivityPreview(position, true, photoAdapter!!.data)
            }

            override fun openPicture() {
                showChooseDialog()
            }
        })
        // 类型 1 为添加图片的格子，不可拖动
        photoAdapter!!.setItemLongClickListener { holder: RecyclerView.ViewHolder, _: Int, _: View? ->
            if(holder.itemViewType != 1){
                // The drag is started by hand from the adapter's long-click, so the add tile can
                // be filtered out before ItemTouchHelper takes over.
                mItemTouchHelper.startDrag(holder)
            }
        }
        // mItemTouchHelper is a property initialised when the activity object is constructed, so
        // it already exists when onCreate gets here even though it is declared further down.
        mItemTouchHelper.attachToRecyclerView(rvFiles)
    }

    //照片拖动处理
    private val mItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        // Besides returning the flags, this dims every tile except the add tile to 0.7 alpha when
        // a drag begins. clearView sets it back to 1.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            Log.e("move","getMovementFlags")
            if(viewHolder.itemViewType != 1){
                viewHolder.itemView.alpha = 0.7f
            }
            return makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
            )
        }

        // Moves an item by swapping it with each neighbour in turn. For a move from 0 to 3, the
        // swaps (0,1), (1,2) and (2,3) carry the dragged item to 3 and shift the old items 1 to 3
        // back by one. A drop onto the add tile changes nothing. Any exception is printed and
        // swallowed, and true is returned in every case.
        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            try {
                Log.e("move","onMove")
                val fromPosition = source.absoluteAdapterPosition
                val toPosition = target.absoluteAdapterPosition
                if(target.itemViewType != 1){
                    if (fromPosition < toPosition) {
                        for (i in fromPosition until toPosition) {
                            Collections.swap(photoAdapter!!.data, i, i + 1)
                        }
                    } else {
                        for (i in fromPosition downTo toPosition + 1) {
                            Collections.swap(photoAdapter!!.data, i, i - 1)
                        }
                    }
                    photoAdapter!!.notifyItemMoved(fromPosition, toPosition)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        // When the flag allows it, the dragged tile grows to 1.1 times its size over 50 ms. If the
        // finger lifts before the 50 ms are up, needScaleSmall is still false and clearView skips
        // the shrink. super.onChildDraw runs only for tiles other than the add tile, so the add
        // tile never follows the finger.
        override fun onChildDraw(
                c: Canvas, recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            if(viewHolder.itemViewType != 1){
                //开始拖动时，item 放大
                if (needScaleBig) {
                    needScaleBig = false
                    val set = AnimatorSet()
                    //同时执行两个属性动画,来改变item的shape，从而达到动画执行中的效果
                    set.playTogether(
                            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1f, 1.1f),
                            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1f, 1.1f))
                    set.setDuration(50)
                    set.interpolator = LinearInterpolator()
                    set.start()
                    set.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            needScaleSmall = true
                        }
                    })
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }

        // When a drag ends, ItemTouchHelper calls this with a null holder. The elvis operator
        // turns null into type 1, so that idle call skips both the log and super.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if ((viewHolder?.itemViewType ?: 1) != 1) {
                Log.e("move", "onSelectedChanged")
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                    mDragListener.dragState(true)
                }
                super.onSelectedChanged(viewHolder, actionState)
            }
        }

        // Each time ItemTouchHelper asks for a settle duration, the flag is raised; resetState
        // lowers it when the drag ends.
        override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
            Log.e("move", "getAnimationDuration")
            isHasLiftDelete = true
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
        }

        // Ends a drag by restoring alpha and shrinking a tile that finished growing. It then
        // rebinds the tile at its final position and clears the drag state.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            if(viewHolder.itemViewType != 1){
                Log.e("move", "clearView")
                viewHolder.itemView.alpha = 1F
                //结束时，item 缩放还原
                if (needScaleSmall) {
                    needScaleSmall = false
                    val set = AnimatorSet()
                    //同时执行两个属性动画,来改变item的shape，从而达到动画执行中的效果
                    set.playTogether(
                            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.1f, 1f),
                            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.1f, 1f))
                    set.interpolator = LinearInterpolator()
                    set.duration = 50
                    set.start()
                    set.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            needScaleBig = true
                        }
                    })
                }
                super.clearView(recyclerView, viewHolder)
                photoAdapter!!.notifyItemChanged(viewHolder.absoluteAdapterPosition)
                resetState()
            }
        }
    })
    /**
     * The dialog is built once and reused afterwards. Choice 1 opens the gallery. Choice 2 opens
     * the camera for images only, and its result comes back through this callback instead of
     * through onActivityResult.
     */
    private fun showChooseDialog(){
        if (choosePictureDialog == null) {
            // 1: 相册, 2: 拍照
            choosePictureDialog = ChoosePictureDialog(this) { type: Int ->
                if (type == 1) {
                    startToPicture()
                } else if (type == 2) {
                    PictureSelector.create(this)
                        .openCamera(SelectMimeType.ofImage())
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                result?.let {
                                    analyticalSelectResults(result)
                                }
                            }
                            override fun onCancel() {

                            }
                        })
                }
            }
            choosePictureDialog!!.show()
        } else {
            choosePictureDialog!!.show()
        }
    }

    /**
     * The current adapter list is passed as the preselection, so the result is the complete new
     * selection rather than an addition to it. Images and videos cannot be mixed, at most one
     * video and nine items in total can be picked, and the result arrives in onActivityResult
     * under code 188.
     */
    private fun startToPicture(){
        PictureSelector.create(this@ReleaseDynamicActivity)
            .openGallery(SelectMimeType.ofAll())
            .setSelectorUIStyle(selectorStyle)
            .setImageEngine(GlideEngine.createGlideEngine())
            .setPermissionDeniedListener(getPermissionDeniedListener())
            .isDisplayTimeAxis(true)
            .isPageStrategy(true)
            .isOriginalControl(true)
            .isDisplayCamera(true)
            .isFastSlidingSelect(true)
            .isWithSelectVideoImage(false)
            .isPreviewFullScreenMode(false)
            .isPreviewZoomEffect(true)
            .isPreviewImage(true)
            .isPreviewVideo(true)
            .isPreviewAudio(true)
            .isMaxSelectEnabledMask(true)
            .isDirectReturnSingle(false)
            .setMaxSelectNum(maxSelectNum)
            .setMaxVideoSelectNum(1)
            .setRecyclerAnimationMode(-1)
            .isGif(true)
            .setSelectedData(photoAdapter?.data)
            .forResult(188)
    }

    /**
     * Called from clearView after every drag of a normal tile. It lowers isHasLiftDelete and
     * reports both drag states as false to mDragListener, which only logs them.
     */
    private fun resetState(){
        isHasLiftDelete = false
        mDragListener.deleteState(false)
        mDragListener.dragState(false)
    }
    private val mDragListener: DragListener = object : DragListener{
        override fun deleteState(isDelete: Boolean) {
            Log.e("move", "isDelete = $isDelete")
        }

        override fun dragState(isStart: Boolean) {
            Log.e("move", "isStart = $isStart")
        }
    }

    // 不支持裁剪and压缩处理的资源
    private fun getNotSupportCrop(): Array<String> {
        return arrayOf(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP())
    }

    /**
     * Returns a new listener on each call. The gallery uses it to explain a refused permission.
     */
    private fun getPermissionDeniedListener(): OnPermissionDeniedListener {
        return MeOnPermissionDeniedListener()
    }

    /**
     * Deleting in the preview removes the item from the adapter and animates the row away, using
     * the same position the preview reports.
     */
    private class MyExternalPreviewEventListener(private val adapter: GridImageAdapter) : OnExternalPreviewEventListener {
        override fun onPreviewDelete(position: Int) {
            adapter.remove(position)
            adapter.notifyItemRemoved(position)
        }

        override fun onLongPressDownload(context: Context, media: LocalMedia): Boolean {
            return false
        }
    }

    /**
     * Picks the message from the first refused permission alone: camera, then audio recording,
     * with storage for anything else. The dialog's button opens the app's settings with the same
     * requestCode before closing.
     */
    private class MeOnPermissionDeniedListener : OnPermissionDeniedListener {
        override fun onDenied(
            fragment: Fragment,
            permissionArray: Array<String>,
            requestCode: Int,
            call: OnCallbackListener<Boolean>
        ) {
            val content: String
            if (TextUtils.equals(
                    permissionArray[0],
                    PermissionConfig.CAMERA[0]
                )
            ) {
                content = "缺少相机权限\n可能会导致不能使用摄像头功能"
            } else if (TextUtils.equals(
                    permissionArray[0],
                    "android.permission.RECORD_AUDIO"
                )
            ) {
                content = "缺少录音权限\n访问您设备上的音频、媒体内容和文件"
            } else {
                content = "缺少存储权限\n访问您设备上的照片、媒体内容和文件"
            }
            val dialog = RemindDialog.buildDialog(fragment.context, content)
            dialog.setButtonText("去设置")
            dialog.setButtonTextColor(-0x828201)
            dialog.setContentTextColor(-0xcccccd)
            dialog.setOnDialogClickListener { view ->
                PermissionUtil.goIntentSetting(
                    fragment, requestCode
                )
                dialog.dismiss()
            }
            dialog.show()
        }
    }


    /**
     * Only RESULT_OK results are acted on; a cancel is just logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> when (requestCode) {

                REQUEST_LOCATION -> {
                    locationInfo = data?.getParcelableExtra("locationInfo")
                    // An address equal to the location_dismiss string means the user cleared the
                    // location. Its text is shown, and both location values go to null.
                    if(locationInfo?.address == getString(R.string.location_dismiss)){
                        tvLocation.text = locationInfo?.address
                        locationText = null
                        latLngText = null
                    } else {
                        // Longitude comes first: a point at latitude 31.2 and longitude 121.5
                        // gives "121.5,31.2".
                        latLngText = String.format(
                            "%s,%s",
                            locationInfo?.latLng?.longitude,
                            locationInfo?.latLng?.latitude
                        )
                        locationText = String.format(
                                "%s - %s",
                            locationInfo?.city,
                            locationInfo?.address
                        )
                        tvLocation.text = String.format(
                            "%s - %s",
                            locationInfo?.city,
                            locationInfo?.address
                        )
                    }
                }

                REQUEST_PERMISSION -> {
                    // The result intent must carry a DynamicPermissionBean under "permissionInfo";
                    // its name labels the row and its code becomes authCode.
                    val permissionBean = data?.getSerializableExtra("permissionInfo") as DynamicPermissionBean
                    tvPermission.text = permissionBean.name
                    authCode = permissionBean.permissionCode
                }

                REQUEST_FRIEND_INFO -> {
                    // Only a User result adds a mention. An account already in etContent's user id
                    // list is refused with a toast, and when the list is empty nothing needs
                    // checking.
                    val friendInfo = data?.getSerializableExtra("friendInfo")
                    if (friendInfo is User) {
                        if (etContent.userIdList.isEmpty()){
                            etContent.addAtSpan("@", friendInfo.nickname, friendInfo.account)
                        } else {
                            val userIdList = etContent.userIdList
                            if(userIdList.contains(friendInfo.account)){
                                Toast.makeText(this,getString(R.string.notify_repeat_tip),Toast.LENGTH_SHORT).show()
                            } else {
                                etContent.addAtSpan("@", friendInfo.nickname, friendInfo.account)
                            }
                        }
                    }
                }

                // 相册选择与拍照的返回
                188, 909 -> {
                    // The gallery was given the current list as preselection, so this result is
                    // the full selection and replaces the grid. fileList keeps a running record of
                    // every selection.
                    val result = PictureSelector.obtainSelectorList(data)
                    fileList.addAll(result)
                    analyticalSelectResults(result)
                }
            }
            RESULT_CANCELED -> Log.i(TAG, "onActivityResult PictureSelector Cancel")
        }
    }

    /**
     * Fills in a missing width or height by probing the file as an image or a video, since the
     * upload callbacks later embed both in each "?size=" suffix. It then logs each item's paths
     * and sizes and replaces the adapter's whole list on the UI thread.
     */
    internal fun analyticalSelectResults(result: ArrayList<LocalMedia>) {
        for (media in result) {
            if (media.width == 0 || media.height == 0) {
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    val imageExtraInfo = MediaUtils.getImageSize(this, media.path)
                    media.width = imageExtraInfo.width
                    media.height = imageExtraInfo.height
                } else if (PictureMimeType.isHasVideo(media.mimeType)) {
                    val videoExtraInfo = MediaUtils.getVideoSize(this, media.path)
                    media.width = videoExtraInfo.width
                    media.height = videoExtraInfo.height
                }
            }
            Log.i(TAG, "文件名: " + media.fileName)
            Log.i(TAG, "是否压缩:" + media.isCompressed)
            Log.i(TAG, "压缩:" + media.compressPath)
            Log.i(TAG, "初始路径:" + media.path)
            Log.i(TAG, "绝对路径:" + media.realPath)
            Log.i(TAG, "是否裁剪:" + media.isCut)
            Log.i(TAG, "裁剪:" + media.cutPath)
            Log.i(TAG, "是否开启原图:" + media.isOriginal)
            Log.i(TAG, "原图路径:" + media.originalPath)
            Log.i(TAG, "沙盒路径:" + media.sandboxPath)
            Log.i(TAG, "水印路径:" + media.watermarkPath)
            Log.i(TAG, "视频缩略图:" + media.videoThumbnailPath)
            Log.i(
                TAG,
                "原始宽高: " + media.width + "x" + media.height
            )
            Log.i(
                TAG,
                "裁剪宽高: " + media.cropImageWidth + "x" + media.cropImageHeight
            )
            Log.i(TAG, "文件大小: " + media.size)

        }
        runOnUiThread {
            photoAdapter?.apply {
                data.also {
                    // Removes the old rows, counting one extra row when the new result holds
                    // exactly selectMax items. For example, 3 old items and a 9-item result remove
                    // 4 rows, then insert 9.
                    notifyItemRangeRemoved(0, if (result.size == selectMax) it.size + 1 else it.size)
                    it.clear()
                    it.addAll(result)
                    notifyItemRangeInserted(0, result.size)
                }
            }
        }
    }

    /**
     * Starts one type-0 upload per item, all at once. Each success is counted on the main thread,
     * and only when the count reaches result.size are the loading popup closed and commit called.
     * A failure closes the popup and shows a toast, and the count then never reaches the total, so
     * nothing is submitted.
     */
    private fun uploadPhoto(result: ArrayList<LocalMedia>) {
        loadingView?.show()
        for (media in result) {
            AliPhotoUploadManager.getInstance().upload(0, media.realPath,object : AliPhotoUploadManager.UploadListener {
                override fun onSuccess(url: String) {
                    val fileUrl = url.replace("http://media-storage.example/","")
                    // The stored form is the relative path plus the pixel size, e.g.
                    // "dir/a.jpg?size=1080*1920". This is why analyticalSelectResults fills in
                    // zero widths and heights before upload.
                    // Uploads answer on the SDK's worker threads: the main thread counts them, so one commit runs.
                    runOnUiThread {
                        photoUrl.add(String.format("%s?size=%s*%s", fileUrl, media.width, media.height))
                        if(photoUrl.size == result.size){
                            dismissDialog()
                            commit()
                        }
                    }
                    Log.e(TAG, "加载图片成功 url = $url")
                }
                override fun onFail(){
                    dismissDialog()
                    runOnUiThread { MyToast.show(getString(R.string.fail_upload)) }
                    Log.e(TAG, "加载图片成功失败")
                }
            })
        }
    }

    /**
     * Uploads the single video as type 1, then extracts its first frame and uploads that frame as
     * the cover. If no frame is found, or the frame upload fails, commit still runs with
     * videoFirstImage left as it was. If the video upload itself fails, nothing is submitted.
     */
    private fun uploadVideo(result: ArrayList<LocalMedia>) {
        loadingView?.show()
        AliPhotoUploadManager.getInstance().upload(1, result[0].realPath,object : AliPhotoUploadManager.UploadListener{
                override fun onSuccess(url: String) {
                    Log.e(TAG, "加载视频成功 url = $url")
                    val fileUrl = url.replace("http://media-storage.example/","")
                    // The video's own dimensions are also used for the cover's size suffix below.
                    photoUrl.add(String.format("%s?size=%s*%s", fileUrl, result[0].width, result[0].height))
                    val frame = getVideoFirstImage(result[0].realPath)
                    if (frame == null) {
                        dismissDialog()
                        commit()
                    }
                    frame?.let { bitmap ->
                        AliPhotoUploadManager.getInstance().uploadBitmap(bitmap, object : AliPhotoUploadManager.UploadListener{
                            override fun onSuccess(url: String) {
                                val frameFileUrl = url.replace("http://media-storage.example/","")
                                videoFirstImage = String.format("%s?size=%s*%s", frameFileUrl, result[0].width, result[0].height)
                                Log.e(TAG, "加载视频第一帧 url = $url")
                                dismissDialog()
                                commit()
                            }
                            override fun onFail(){
                                dismissDialog()
                                commit()
                                Log.e(TAG, "加载视频第一帧失败")
                                MyToast.show(getString(R.string.fail_upload))
                            }
                        })
                    }
                }

            override fun onFail() {
                dismissDialog()
                MyToast.show(getString(R.string.fail_upload))
                Log.e(TAG, "加载视频失败")
            }
        })
    }

    /**
     * Posts to the UI thread, so the upload callbacks can call it whatever thread they run on.
     */
    internal fun dismissDialog(){
        runOnUiThread {
            loadingView?.dismiss()
        }
    }

    /**
     * Reads the sync frame nearest to time 0, which the retriever returns as a Bitmap or null. The
     * finally block releases the retriever even when setDataSource throws.
     */
    private fun getVideoFirstImage(videoFilePath: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoFilePath)
            //获得第一帧图片
            return retriever.getFrameAtTime(0,MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } finally {
            retriever.release()
        }
    }

    /**
     * Decides video versus image from the ending of the path alone, compared exactly as written
     * with the four listed extensions.
     */
    private fun checkVideo(path : String) = path.endsWith("mp4")||path.endsWith("mkv")||path.endsWith("avi")||path.endsWith("rmvb")

    /**
     * The loading popup ignores taps outside it, so it stays up until dismissDialog closes it.
     */
    private fun initLoadView(){
        loadingView = XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asLoading(getString(R.string.upload_hint))
    }

    /**
     * When the release result arrives, the result code is set before anything else. At most one
     * share target can be selected, because onClick keeps the icons exclusive. Each share intent's
     * exceptions are swallowed, so finish always runs.
     */
    override fun liveData() {
        mViewModel.releaseDynamicResult.observe(this, { dynamic ->
            this.setResult(RESULT_OK)
            // The link share is offered only when the share dialog reports that it can show link
            // content.
            if (iconFacebook.isSelected && ShareDialog.canShow(ShareLinkContent::class.java)) {
                val shareLinkContent = ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(dynamic?.shareUrl))
                        .build()
                val shareDialog = ShareDialog(this)
                shareDialog.show(shareLinkContent)
            }
            if(iconWhats.isSelected){
                try {
                    val diaryUrl = dynamic?.shareUrl
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.setPackage("com.whatsapp")
                    intent.putExtra(Intent.EXTRA_TEXT,diaryUrl)
                    intent.type = "text/plain"
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }
            if(iconLine.isSelected){
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.setPackage("jp.naver.line.android")
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT,dynamic?.shareUrl)
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }
            finish()
        })
    }

    /**
     * The three share icons act as exclusive toggles: pressing one flips it and clears the other
     * two, and pressing a selected one deselects it.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iconFacebook -> {
                iconFacebook.isSelected = !iconFacebook.isSelected
                iconWhats.isSelected = false
                iconLine.isSelected = false
            }
            R.id.iconWhats -> {
                iconWhats.isSelected = !iconWhats.isSelected
                iconLine.isSelected = false
                iconFacebook.isSelected = false
            }
            R.id.iconLine -> {
                iconLine.isSelected = !iconLine.isSelected
                iconFacebook.isSelected = false
                iconWhats.isSelected = false
            }
            R.id.btnCommit -> {
                // An empty grid stops the commit with a toast before any upload starts.
                if (photoAdapter?.data != null && photoAdapter!!.data.isEmpty()){
                    val toast = Toast.makeText(this, R.string.release_dynamic_tip, Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                // The upload manager is initialised and photoUrl emptied on every press, so a
                // retry starts counting from zero.
                AliPhotoUploadManager.getInstance().init()
                photoUrl.clear()

                // Only a grid holding exactly one item whose path ends in a video extension takes
                // the video route. For example, a single "a.mp4" uploads as video, while two items
                // or one image upload as photos.
                if (photoAdapter?.data != null && photoAdapter!!.data.size == 1 && checkVideo(photoAdapter!!.data[0].realPath)) {
                    typeCode = "video"
                    uploadVideo(photoAdapter!!.data)
                } else {
                    typeCode = "image"
                    uploadPhoto(photoAdapter!!.data)
                }
            }

            R.id.tvPermission -> {
               // The current authCode goes along so the permission screen can start from it.
               Intent(this,DynamicPermissionActivity::class.java).apply {
                    putExtra("code", authCode)
                    startActivityForResult(this, REQUEST_PERMISSION)
                }
            }

            R.id.tvLocation -> {
                // If either location permission is already granted, the picker opens at once.
                // Otherwise both are requested, and the picker opens from the granted callback; no
                // denial handling is overridden.
                if(XXPermissions.isGranted(this,Permission.ACCESS_FINE_LOCATION)||PermissionX.isGranted(this,Permission.ACCESS_COARSE_LOCATION)){
                    Intent(this, LocationPoiActivity::class.java).apply{
                        if(locationInfo?.isDefaultData == false){
                            putExtra("locationInfo", locationInfo as Parcelable?)
                        }
                        startActivityForResult(this, REQUEST_LOCATION)
                    }
                } else {
                    XXPermissions.with(this).permission(Permission.ACCESS_FINE_LOCATION,Permission.ACCESS_COARSE_LOCATION)
                            .request(object : OnPermissionCallback {
                                override fun onGranted(
                                    permissions: MutableList<String>?,
                                    all: Boolean,
                                ) {
                                    Intent(this@ReleaseDynamicActivity, LocationPoiActivity::class.java).apply{
                                        if(locationInfo?.isDefaultData == false){
                                            putExtra("locationInfo", locationInfo as Parcelable?)
                                        }
                                        startActivityForResult(this, REQUEST_LOCATION)
                                    }
                                }
                            })
                }
            }

            R.id.tvNoticeFriend -> {
                Intent(this,FriendActivity::class.java).apply {
                    // The friend list is told which screen opened it through the "from" extra.
                    putExtra("from", this@ReleaseDynamicActivity.javaClass.name)
                    startActivityForResult(this, REQUEST_FRIEND_INFO)
                }
            }
        }
    }

     /**
      * Builds the mention array from etContent.userInfo, writing each key as "nickName" and each
      * value as "account", and adds the post text. The uploaded paths are wrapped in UrlBean and
      * serialised with fastjson. The cover is videoFirstImage for a video and the first uploaded
      * path otherwise, so an image commit needs photoUrl to be non-empty.
      */
     internal fun commit() {
        val mJSONObject = JSONObject()
        val jsonArray = JSONArray()
        for (entry:Map.Entry<String,String>in etContent.userInfo) {
            val jsonObject = JSONObject()
            jsonObject.put("account", entry.value);
            jsonObject.put("nickName", entry.key);
            jsonArray.put(jsonObject);
        }
        mJSONObject.put("user",jsonArray)
        mJSONObject.put("content",etContent.text.toString())
        val urlList = ArrayList<UrlBean>()
        for (url in photoUrl) {
            val urlBean = UrlBean(url)
            urlList.add(urlBean)
        }
        if(typeCode == "video"){
            mViewModel.releaseDynamic(authCode,locationText,videoFirstImage,mJSONObject.toString(),latLngText,
                JSON.toJSONString(urlList),typeCode)
        } else {
            mViewModel.releaseDynamic(authCode,locationText,photoUrl[0],mJSONObject.toString(),latLngText,
                JSON.toJSONString(urlList),typeCode)
        }
    }

    override fun getLayout(): Int = R.layout.activity_release_dynamic

    /**
     * The adapter list is saved only when it has items; initRecyclerView reads "selectorList" back
     * into mData.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoAdapter?.apply {
            if (data != null && data.size > 0) {
                outState.putParcelableArrayList("selectorList", data)
            }
        }
    }
}
