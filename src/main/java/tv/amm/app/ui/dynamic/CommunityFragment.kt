/*
 * Hosts two CommunityListFragment pages in a ViewPager2 that stays in sync with a CommonTabLayout.
 * It tints the top menu bar from theme tags and lets the user pick or shoot photos that are handed
 * to ReleaseDynamicActivity. initView builds the tabs and the picker style, then requests the
 * "community" theme; the themeStyle observer set in liveData repaints the bar whenever tags
 * arrive. Gallery picks come back through startActivityLaunch, which is registered in onCreate,
 * and camera shots come back through a PictureSelector callback. Both paths start
 * ReleaseDynamicActivity with request code 1001, and a RESULT_OK for that code switches the pager
 * to page 1.
 */
package tv.amm.app.ui.dynamic

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.BarUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.dialog.RemindDialog
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnCallbackListener
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.permissions.PermissionConfig
import com.luck.picture.lib.permissions.PermissionUtil
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DensityUtil
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.TabEntity
import tv.amm.app.data.entity.Tag
import tv.amm.app.data.vm.DynamicViewModel
import tv.amm.app.network.cutoutPadding
import tv.amm.app.ui.adapter.ViewPager2FragmentStateAdapter
import tv.amm.app.ui.setting.ChoosePictureDialog

class CommunityFragment : BaseFragment<DynamicViewModel>() {
    override fun getLayout(): Int = R.layout.fragment_community
    /**
     * Cleared and refilled by initTabs; index order must match the tab order, so page 0 is the
     * dynamic tab and page 1 the follow tab.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Stays null until photoWechatStyle runs in initView; startToPicture passes whatever is here
     * to the gallery.
     */
    private var selectorStyle: PictureSelectorStyle? = null
    /**
     * Created on first use and then reused, so its choice callback is built only once.
     */
    private var choosePictureDialog: ChoosePictureDialog? = null
    /**
     * Assigned in onCreate because AndroidX requires result launchers to be registered before the
     * fragment is started; using it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var startActivityLaunch: ActivityResultLauncher<Intent>
    /**
     * Kept so that a later theme emission can unregister the callback built from the previous tag
     * list.
     */
    private var themePageCallback: ViewPager2.OnPageChangeCallback? = null

    companion object{
        /**
         * The companion's init creates one CommunityFragment when the companion is first used, and
         * getInstance returns that same object on every call.
         */
        private var messageFragment : CommunityFragment

        init {
            messageFragment = CommunityFragment()
        }

        fun getInstance():CommunityFragment{
            return messageFragment
        }
    }

    override fun initView(view: View) {
        cutoutPadding(requireView().findViewById(R.id.menuLayout))
        initTabs()
        photoWechatStyle()
        requireView().findViewById<ImageView>(R.id.iconReleaseDynamic).setOnClickListener {
            showChooseDialog()
        }
        BarUtils.transparentStatusBar(requireActivity())
        mViewModel.getTheme("community")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only RESULT_OK is handled. The picked media list is read from the result intent and
        // passed on under "photoList", and code 1001 links the release screen's result back to
        // onActivityResult.
        startActivityLaunch = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val selectList = PictureSelector.obtainSelectorList(result.data)
                val intent = Intent(requireContext(), ReleaseDynamicActivity::class.java)
                intent.putExtra("photoList",selectList as Serializable)
                startActivityForResult(intent,1001)
            }
        }
    }

    private fun initTabs() {
        fragments.clear()
        fragments.add(CommunityListFragment.getInstance(0))
        fragments.add(CommunityListFragment.getInstance(1))
        val mTabEntities = ArrayList<CustomTabEntity>()
        mTabEntities.add(TabEntity(getString(R.string.dynamic)))
        mTabEntities.add(TabEntity(getString(R.string.follow)))
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities)
        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = ViewPager2FragmentStateAdapter(this,fragments)
        // These two listeners sync the widgets both ways: swiping the pager moves the tab
        // indicator, and tapping a tab moves the pager.
        requireView().findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback (object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                requireView().findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = position
            }
        })
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                requireView().findViewById<ViewPager2>(R.id.viewpager).currentItem = position
            }

            // Reselecting the current tab does nothing.
            override fun onTabReselect(position: Int) {

            }
        })
    }

    override fun liveData() {
        // Null emissions are ignored, which leaves the current bar background in place.
        mViewModel.themeStyle.observe(viewLifecycleOwner) {
            if(it != null){
                initThemeColor(it)
            }
        }
    }

    /**
     * 初始化主题颜色
     */
    private fun initThemeColor(list: List<Tag>) {
        // Paints the colors of tag 0 at once, because the page callback below fires only when a
        // page is selected.
        setThemeColor(list,0)
        val pager = requireView().findViewById<ViewPager2>(R.id.viewpager)
        // Removes the callback from an earlier emission; without this, every emission would add
        // another callback, and older ones would keep painting from stale lists.
        themePageCallback?.let { pager.unregisterOnPageChangeCallback(it) }
        themePageCallback = object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // position indexes the list directly, so the list needs one tag per page; a
                // one-tag list throws IndexOutOfBoundsException when the user moves to page 1.
                setThemeColor(list,position)
            }
        }
        pager.registerOnPageChangeCallback(themePageCallback!!)
    }

    private fun setThemeColor(list: List<Tag>,position: Int) {
        val tag = list[position]
        val bgColor = tag.backgroundColors
        //设置ui样式容错处理
        if(bgColor != null && bgColor.size >= 2){
            val gd = GradientDrawable(
                when(tag.backgroundDirection){
                    1 -> GradientDrawable.Orientation.TOP_BOTTOM
                    2 -> GradientDrawable.Orientation.LEFT_RIGHT
                    3 -> GradientDrawable.Orientation.TL_BR
                    4 -> GradientDrawable.Orientation.BL_TR
                    else -> GradientDrawable.Orientation.TOP_BOTTOM
                },
                if(bgColor.size == 3){
                    intArrayOf(
                        Color.parseColor(bgColor[0]),
                        Color.parseColor(bgColor[1]),
                        Color.parseColor(bgColor[2])
                    )
                }else{
                    intArrayOf(Color.parseColor(bgColor[0]),Color.parseColor(bgColor[1]))
                })
            requireView().findViewById<LinearLayout>(R.id.menuLayout).background =  gd
        }else{
            //纯色
            val backgroundColor = tag.backgroundColor
            // A null or blank solid color falls back to black.
            if(backgroundColor != null && backgroundColor.isNotBlank()){
                requireView().findViewById<LinearLayout>(R.id.menuLayout).setBackgroundColor(
                    Color.parseColor(backgroundColor)
                )
            }else{
                requireView().findViewById<LinearLayout>(R.id.menuLayout).setBackgroundColor(
                    Color.BLACK
                )
            }
        }
    }

    override fun loadData() {
    }

    /**
     * 显示弹窗选选择照片还是拍照
     */
    private fun showChooseDialog(){
        // The dialog reports 1 for the gallery and 2 for the camera; any other value does nothing.
        if(choosePictureDialog == null){
            choosePictureDialog = ChoosePictureDialog(requireContext()){
                if(it == 1){
                   startToPicture() //选择图片
                }else if(it == 2){
                    //开始调用摄像机
                    PictureSelector.create(this).openCamera(SelectMimeType.ofImage()).forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>) {
                            val intent = Intent(requireContext(), ReleaseDynamicActivity::class.java)
                            intent.putExtra("photoList",result as Serializable)
                            startActivityForResult(intent,1001)
                        }
                        // Cancelling the camera does nothing.
                        override fun onCancel() {

                        }
                    })
                }
            }
            choosePictureDialog!!.show()
        }else{
            choosePictureDialog!!.show()
        }
    }

    private fun startToPicture(){
        // Opens the gallery for all media types, with up to 9 images or 1 video; images and videos
        // cannot be mixed in one pick. The result is delivered to startActivityLaunch.
        PictureSelector.create(requireContext())
            .openGallery(SelectMimeType.ofAll())
            .setSelectorUIStyle(selectorStyle)
            .setImageEngine(GlideEngine.createGlideEngine())
            .setPermissionDeniedListener(getPermissionDeniedListener())
            .isDisplayTimeAxis(true)
            .isPageStrategy(true)
            .isOriginalControl(true)
            .isDisplayCamera(true)
            .isFastSlidingSelect(true) // 是否开启滑动选择
            .isWithSelectVideoImage(false) // 图片和视频是否可以同选
            .isPreviewFullScreenMode(false) // 预览全屏时是否隐藏或显示状态栏和导航栏
            .isPreviewZoomEffect(true) // 预览视频/图片时是否显示缩放动画
            .isPreviewImage(true) // 是否可预览图片
            .isPreviewVideo(true) // 是否可预览视频
            .isPreviewAudio(true) // 是否可播放音频
            .isMaxSelectEnabledMask(true) // 选择数到了时是否开启图片蒙层效果
            .isDirectReturnSingle(false) // 单选或裁剪模式下是否直接结束返回
            .setMaxSelectNum(9) // 最大图片可选数
            .setMaxVideoSelectNum(1) // 视频可选数
            .setRecyclerAnimationMode(-1) // 列表动画效果
            .isGif(true) // 是否显示gif图片
            .forResult(startActivityLaunch)
    }

    private fun getPermissionDeniedListener(): OnPermissionDeniedListener {
        // Returns a new listener on each call; it holds no state, so sharing one would behave the
        // same.
        return MeOnPermissionDeniedListener()
    }

    private class MeOnPermissionDeniedListener : OnPermissionDeniedListener {
        override fun onDenied(
            fragment: Fragment,
            permissionArray: Array<out String>,
            requestCode: Int,
            call: OnCallbackListener<Boolean>
        ) {
            // Only the first denied permission chooses the message. The camera permission and
            // RECORD_AUDIO each have their own text, and every other permission gets the storage
            // message.
            val permissionNames: String? = when (permissionArray[0]) {
                PermissionConfig.CAMERA[0] -> "缺少相机权限\n可能会导致不能使用摄像头功能"
                Manifest.permission.RECORD_AUDIO -> "缺少录音权限\n访问您设备上的音频、媒体内容和文件"
                else -> "缺少存储权限\n访问您设备上的照片、媒体内容和文件"
            }
            val dialog = RemindDialog.buildDialog(fragment.context, permissionNames)
            dialog.setButtonText("去设置")
            // Hex ARGB literals above Int.MAX_VALUE are typed Long in Kotlin. toInt keeps the low
            // 32 bits, so 0xff7D7DFF becomes the negative Int that Android reads as opaque
            // 0x7D7DFF.
            dialog.setButtonTextColor(0xff7D7DFF.toInt())
            dialog.setContentTextColor(0xff333333.toInt())
            dialog.setOnDialogClickListener {
                // Opens the app's system settings with the same requestCode, and then closes the
                // reminder.
                PermissionUtil.goIntentSetting(fragment, requestCode)
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    private fun photoWechatStyle() {
        // Each sub-style is built in a local variable and attached to selectorStyle only at the
        // end of this method.
        selectorStyle = PictureSelectorStyle()
        val selectMainStyle = SelectMainStyle()
        selectMainStyle.setSelectNumberStyle(true)
        selectMainStyle.setPreviewSelectNumberStyle(false)
        selectMainStyle.setPreviewDisplaySelectGallery(true)
        selectMainStyle.selectBackground = R.drawable.ps_default_num_selector
        selectMainStyle.previewSelectBackground = R.drawable.ps_preview_checkbox_selector
        selectMainStyle.selectNormalBackgroundResources = R.drawable.ps_select_complete_normal_bg
        selectMainStyle.selectNormalTextColor =
            ContextCompat.getColor(requireContext(), R.color.ps_color_53575e)
        selectMainStyle.selectNormalText = getString(R.string.ps_send)
        selectMainStyle.adapterPreviewGalleryBackgroundResource = R.drawable.ps_preview_gallery_bg
        // The preview gallery item size is 52dp converted to pixels for the current screen
        // density.
        selectMainStyle.adapterPreviewGalleryItemSize =
            DensityUtil.dip2px(requireContext(), 52f)
        selectMainStyle.previewSelectText = getString(R.string.ps_select)
        selectMainStyle.previewSelectTextSize = 14
        selectMainStyle.previewSelectTextColor =
            ContextCompat.getColor(requireContext(), R.color.ps_color_white)
        selectMainStyle.previewSelectMarginRight =
            DensityUtil.dip2px(requireContext(), 6f)
        selectMainStyle.selectBackgroundResources = R.drawable.ps_select_complete_bg
        selectMainStyle.selectText = getString(R.string.ps_send_num)
        selectMainStyle.selectTextColor =
            ContextCompat.getColor(requireContext(), R.color.ps_color_white)
        selectMainStyle.mainListBackgroundColor = ContextCompat.getColor(
            requireContext(),
            R.color.ps_color_black
        )
        selectMainStyle.isCompleteSelectRelativeTop = true
        selectMainStyle.isPreviewSelectRelativeBottom = true
        selectMainStyle.isAdapterItemIncludeEdge = false
        // 头部TitleBar 风格
        val titleBarStyle = TitleBarStyle()
        // 隐藏返回箭头
        titleBarStyle.isHideCancelButton = true
        // 相册标题靠左显示
        titleBarStyle.isAlbumTitleRelativeLeft = true
        titleBarStyle.titleAlbumBackgroundResource = R.drawable.ps_album_bg
        titleBarStyle.titleDrawableRightResource = R.drawable.ps_ic_grey_arrow
        // 设置预览Activity Title风格样式
        titleBarStyle.previewTitleLeftBackResource = R.drawable.ps_ic_normal_back
        // 底部NavBar 风格
        val bottomNavBarStyle = BottomNavBarStyle()
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.ps_color_half_grey)
        )
        bottomNavBarStyle.setCompleteCountTips(false)
        bottomNavBarStyle.setBottomPreviewSelectText(getString(R.string.ps_preview_num))
        bottomNavBarStyle.setBottomPreviewSelectTextColor(
            ContextCompat.getColor(requireContext(), R.color.ps_color_white)
        )
        bottomNavBarStyle.setBottomPreviewNormalText(getString(R.string.ps_preview))
        bottomNavBarStyle.setBottomPreviewNormalTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.ps_color_9b
            )
        )
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16)
        // selectorStyle is a nullable var, so safe calls are needed here even though it was
        // assigned at the top of this method.
        selectorStyle?.titleBarStyle = titleBarStyle
        selectorStyle?.bottomBarStyle = bottomNavBarStyle
        selectorStyle?.selectMainStyle = selectMainStyle
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 is the code used by both photo paths. On success from the release screen, the pager
        // switches to index 1, the follow tab.
        if(resultCode == RESULT_OK && requestCode == 1001){
            requireView().findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
        }
    }



}
