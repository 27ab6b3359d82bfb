/*
 * Shows the detail screen of one Dynamic post: loadData reads the arguments written by
 * newInstance, asks DynamicViewModel for the detail, and setData fills the author, follow button,
 * counters, text and photo counter from the result. The fetched detail is kept in detailInfo, and
 * the like, unlike and comment observers change its counts in place so later taps build on the
 * current values. When the screen was opened from a message about a comment, the comment dialog is
 * opened as soon as the detail arrives. Arguments must be set before loadData runs, because every
 * argument field is read there.
 */
package tv.amm.app.ui.dynamic

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.makeramen.roundedimageview.RoundedImageView
import org.json.JSONObject
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.data.entity.PhotoUrl
import tv.amm.app.data.vm.DynamicViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.Sp
import tv.amm.app.widget.ReadMoreText

class DynamicVideoFragment : BaseFragment<DynamicViewModel>() {
    private val layoutId = R.layout.fragment_dynamic_video
    /**
     * The argument fields below hold only defaults until loadData overwrites them from the Bundle.
     */
    private var fromMsg: Boolean ?=false
    private var dynamicId: String ?=""
    private var dataType: String ?=""
    private var commentId: String ?=""
    /**
     * Last detail received, or null before the first result; the like and comment observers do
     * nothing while it is null.
     */
    private var detailInfo: Dynamic?=null
    private var replyId : Long ?=0L
    private val fragments: MutableList<Fragment> = ArrayList()

    companion object {
        // The Bundle keys "id", "commentId", "replyId", "type" and "from" must match the keys read
        // in loadData.
        fun newInstance(
            dynamicId: String?,
            commentId: String,
            replyId: Long?,
            dataType: String?,
            fromMsg: Boolean?
        ): DynamicVideoFragment {
            val fragment = DynamicVideoFragment()
            val bundle = Bundle()
            bundle.putString("id", dynamicId)
            bundle.putString("commentId", commentId)
            // A null replyId is not stored, so loadData reads the default 0L and opens the plain
            // comment dialog instead of the reply variant.
            replyId?.let {
                bundle.putLong("replyId", it)
            }
            bundle.putString("type", dataType)
            // A null fromMsg is not stored either and reads back as false, so no comment dialog is
            // opened.
            fromMsg?.let {
                bundle.putBoolean("from", it)
            }
            fragment.arguments = bundle
            return fragment
        }
    }




    override fun getLayout(): Int {
        return layoutId
    }

    override fun initView(view: View) {

    }



    override fun loadData() {
       dynamicId = arguments?.getString("id")
        commentId = arguments?.getString("commentId")
        replyId = arguments?.getLong("replyId",0L)
        fromMsg = arguments?.getBoolean("from",false)
        dataType = arguments?.getString("type")

        // The result arrives through the dynamicDetail observer below, and each non-null value
        // repaints the whole screen.
        mViewModel.getDynamicDetail(dynamicId.toString())

        mViewModel.dynamicDetail.observe(this){
            if(null!=it){
                detailInfo = it
                setData(it)
                // Opened from a comment message: show the comments, with the reply when one is given
                if(fromMsg==true){
                    // Only the "comment" type opens the dialog; other types just show the detail.
                    if(dataType == "comment"){
                        // A replyId of 0 means no reply target. For example, newInstance(id, c,
                        // null, "comment", true) takes this first branch, while a replyId of 42
                        // takes the second, which also passes "42" as a string.
                        if(replyId==0L){
                            mViewModel.showCommentDialog(requireContext(), "dynamic", dynamicId, it.commentNum, false, "id", commentId)
                        }else{
                            mViewModel.showCommentDialog(requireContext(), "dynamic", dynamicId, it.commentNum, true, "id", commentId, "id", replyId.toString())
                        }
                    }
                }
            }
        }

        // Each like result adds one to the count and marks the post liked. The one-shot frame
        // animation then plays as the background, and after 750 ms the liked icon is set as the
        // image.
        mViewModel.likeResult.observe(this){
            detailInfo?.let {
                var likeNum = it.likeNum
                likeNum ++
                requireView().findViewById<TextView>(R.id.tvLikeNum).text = likeNum.toString()
                it.likeNum = likeNum
                it.like = true
                requireView().findViewById<ImageView>(R.id.imgLike).setBackgroundResource(R.drawable.anim_like_72px)
                val animationDrawable = requireView().findViewById<ImageView>(R.id.imgLike)
                    .background as AnimationDrawable
                animationDrawable.isOneShot = true
                animationDrawable.start()
                requireView().findViewById<ImageView>(R.id.imgLike).postDelayed({
                    // The activity?. and view?. calls skip the icon change if the fragment has
                    // been detached or its view destroyed during the delay.
                    activity?.runOnUiThread {
                        view?.findViewById<ImageView>(R.id.imgLike)
                            ?.setImageResource(R.drawable.cancel_like72px_00000)
                    }
                }, 750)
            }
        }

        // An unlike result removes one from the count, plays the cancel animation, and after 390
        // ms sets the default icon. Unlike setData, this handler writes "0" as a number instead of
        // the label text.
        mViewModel.cancelLikeResult.observe(this){
            detailInfo?.let {
                var likeNum = it.likeNum
                likeNum --
                if(likeNum<0){
                    likeNum = 0
                }
                it.likeNum  = likeNum
                requireView().findViewById<TextView>(R.id.tvLikeNum).text =likeNum.toString()
                it.like = false
                requireView().findViewById<ImageView>(R.id.imgLike).setBackgroundResource(R.drawable.anim_cancel_like_72px)
                val animationDrawable = requireView().findViewById<ImageView>(R.id.imgLike)
                    .background as AnimationDrawable
                animationDrawable.isOneShot = true
                animationDrawable.start()
                requireView().findViewById<ImageView>(R.id.imgLike).postDelayed({
                    activity?.runOnUiThread {
                        view?.findViewById<ImageView>(R.id.imgLike)
                            ?.setImageResource(R.drawable.icon_community_detail_like_default)
                    }
                }, 390)

            }
        }



        mViewModel.deleteDynamicResult.observe(this){

        }

        // Each emitted comment result adds exactly one to the cached comment count and shows the
        // new number.
        mViewModel.sendComment.observe(this){
            detailInfo?.let {
                var commentNum = it.commentNum
                commentNum++
                it.commentNum = commentNum
                requireView().findViewById<TextView>(R.id.tvCommentNum).text = it.commentNum.toString()
            }
        }

        // A follow success only hides the follow button; followState in detailInfo is left
        // unchanged.
        mViewModel.focusSuccess.observe(this){
            requireView().findViewById<ImageView>(R.id.btnAddFocus).visibility = View.GONE
        }
    }

    /**
     * Takes the detail as a parameter that shadows the field, so it paints exactly the value
     * passed in.
     */
    private fun setData(detailInfo: Dynamic) {
        if(detailInfo.like){
            requireView().findViewById<ImageView>(R.id.imgLike).setImageResource(R.drawable.cancel_like72px_00000)
        }else{
            requireView().findViewById<ImageView>(R.id.imgLike).setImageResource(R.drawable.icon_community_detail_like_default)
        }
        GlideApp.with(this).load(imageUrl(detailInfo.avatar)).placeholder(R.drawable.head_default).into(requireView().findViewById<RoundedImageView>(R.id.imgHead))

        // The viewer's own post never shows a follow button. For anyone else, followState 0 shows
        // the not-followed icon and any other value shows the followed icon.
        if(Sp.account==detailInfo.account){
            requireView().findViewById<ImageView>(R.id.btnAddFocus).visibility = View.GONE
        }else{
            if(detailInfo.followState==0){
                requireView().findViewById<ImageView>(R.id.btnAddFocus).setImageResource(R.drawable.icon_community_detail_attention_default)
            }else{
                requireView().findViewById<ImageView>(R.id.btnAddFocus).setImageResource(R.drawable.icon_community_detail_attention_selected)
            }
            requireView().findViewById<ImageView>(R.id.btnAddFocus).visibility = View.VISIBLE
        }


        // The live animation is shown only when goLiveId has non-whitespace text.
        requireView().findViewById<LottieAnimationView>(R.id.imgAnim).visibility = if(!detailInfo.goLiveId.isNullOrBlank()){
            View.VISIBLE
        }else{
            View.GONE
        }

        // Each counter shows its number only above zero; at zero or below it shows a
        // call-to-action string.
        if(detailInfo.likeNum>0){
            requireView().findViewById<TextView>(R.id.tvLikeNum).text = detailInfo.likeNum.toString()
        }else{
            requireView().findViewById<TextView>(R.id.tvLikeNum).text =getString(R.string.grab_great)
        }
        if(detailInfo.commentNum>0){
            requireView().findViewById<TextView>(R.id.tvCommentNum).text = detailInfo.commentNum.toString()
        }else{
            requireView().findViewById<TextView>(R.id.tvCommentNum).text =getString(R.string.first_comment)
        }

        if(detailInfo.shareNum>0){
            requireView().findViewById<TextView>(R.id.tvShareNum).text = detailInfo.shareNum.toString()
        }else{
            requireView().findViewById<TextView>(R.id.tvShareNum).text =getString(R.string.share)
        }

        requireView().findViewById<TextView>(R.id.tvName).text = String.format("@%s",detailInfo.nickname)
        // content holds a JSON object, and the text comes from its "content" key. When the key is
        // missing the text is empty.
        val jsonObject = JSONObject(detailInfo.content)
        var content = ""
        if (jsonObject.has("content")) {
            content = jsonObject.getString("content")
        }
        requireView().findViewById<TextView>(R.id.tvContent).text =content
        ReadMoreText.setExpandableText(
            requireView().findViewById(R.id.tvContent),
            content!!,
            3,
            getString(R.string.full_text),
            getString(R.string.live_room_fold_close),
            false,
            null

        )


        // A JSON list in metaValue means a photo set; show the page counter
        if(detailInfo.metaValue?.contains("[") == true){
            // For example, a metaValue that parses to four PhotoUrl entries gives the title "1/4".
            var  list = GsonUtils.fromJson<ArrayList<PhotoUrl>>(
                detailInfo.metaValue,
                object : TypeToken<List<PhotoUrl?>?>() {}.type
            )
            requireView().findViewById<TitleView>(R.id.titleView).setTitle("1/"+list.size)
        }
    }

    override fun liveData() {

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
