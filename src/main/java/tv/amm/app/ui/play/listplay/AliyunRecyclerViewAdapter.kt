/*
 * Binds a list of Video items to list-player rows in a RecyclerView. Each row gets a Glide-loaded
 * cover and its title, subscription, like, favorite and comment views filled in. Clicks on several
 * child views all go to the same menu listener with the item, its position and the clicked view,
 * so the receiver tells the actions apart by that view. Seek-bar events are shown as formatted
 * time and passed on to a HomeControlView.OnSeekListener, which must be set before any seek event
 * fires. setData replaces the list without notifying, while addMoreData appends and notifies, so
 * setData must first supply a non-null list.
 */
package tv.amm.app.ui.play.listplay

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.vodplayerview.utils.TimeFormater
import com.aliyun.vodplayerview.view.control.HomeControlView

import tv.amm.app.R
import tv.amm.app.data.entity.Video
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.StringUtil

class AliyunRecyclerViewAdapter(context:Context) : RecyclerView.Adapter<AliyunRecyclerViewAdapter.MyViewHolder>() {

    /**
     * Held by reference, not copied, so changes the caller makes to the same list show up here.
     * Null counts as zero items.
     */
    var mVideoListBeanItems: MutableList<Video>? = null
    private val mContext: Context

    /**
     * Screen width and height in pixels, filled once from display metrics when the adapter is
     * built.
     */
    private val mScreenPoint: Point = Point()
    private var mOnSeekListener: HomeControlView.OnSeekListener? = null
    private var menuClickListener: menuClickListener? = null

    init {

        this.mContext = context
        val dm = mContext.resources.displayMetrics
        mScreenPoint.x = dm.widthPixels
        mScreenPoint.y = dm.heightPixels
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_player_recyclerview_item, parent,false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so binding only happens once a list is present
        // and position falls inside it.
        val videoInfo = mVideoListBeanItems!![position]
        if (mContext != null) {
            GlideApp.with(mContext).load(
                imageUrl(
                videoInfo.cover
            )
            ).placeholder(R.color.color9).into(holder.cover)
        }
        // The same callback is shared with the subscribe, favorite, like, comment and more views.
        // The position is the one captured at bind time.
        holder.cover.setOnClickListener{ menuClickListener?.onClickListener(videoInfo,position,it) }
        holder.title.text = videoInfo.title
        holder.reserve_name.text = videoInfo.title
        // For example, reservationNums 120 gives "120 " followed by the people_subscribe string.
        holder.watch.text = """${videoInfo.reservationNums} ${mContext.getString(R.string.people_subscribe)}"""
        // A reserved item shows already_subscribe text in color9. Otherwise it shows subscribe
        // text in bg_selected, which the next line applies.
        holder.tv_operation.text = if(videoInfo.reservation) holder.tv_operation.context.getString(R.string.already_subscribe) else holder.tv_operation.context.getString(R.string.subscribe)
        holder.tv_operation.setTextColor(if(videoInfo.reservation) ContextCompat.getColor(holder.tv_operation.context, R.color.color9) else ContextCompat.getColor(holder.tv_operation.context, R.color.bg_selected))
        holder.tv_operation.setOnClickListener { menuClickListener?.onClickListener(videoInfo,position,it) }
        holder.iv_great.setImageResource(if(videoInfo.like) R.drawable.abunation_like_list else R.drawable.abunation_up_like_list)
        // A zero or negative count shows the grab_great label instead of a number. The comment
        // count below follows the same rule.
        holder.tv_great.text = if (videoInfo.likeNum > 0) StringUtil.formatThousand(videoInfo.likeNum) else mContext.getString(R.string.grab_great)
        holder.collect.background = if(videoInfo.collect) mContext.getDrawable(R.drawable.icon_navbar_detail_favorite_selected) else mContext.getDrawable(R.drawable.icon_navbar_detail_favorite_default)
        holder.collect.setOnClickListener{ menuClickListener?.onClickListener(videoInfo,position,it) }
        holder.lv_great.setOnClickListener{ menuClickListener?.onClickListener(videoInfo,position,it) }
        holder.ly_comment.setOnClickListener{ menuClickListener?.onClickListener(videoInfo,position,it) }
        holder.more.setOnClickListener{menuClickListener?.onClickListener(videoInfo,position,it) }
        holder.tv_comment.text = if (videoInfo.commentNum > 0)StringUtil.formatThousand(videoInfo.commentNum) else mContext.getString(R.string.grab_comment)
        // A new listener is set on every bind, so a recycled holder reports progress for its
        // current row only.
        holder.seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                holder.tv_position.text = "" + TimeFormater.formatMs(progress)
                // fromUser is not checked, so progress set from code is also forwarded here, not
                // just user drags.
                mOnSeekListener!!.onProgressChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mOnSeekListener!!.onSeekStart(seekBar!!.progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mOnSeekListener!!.onSeekEnd(seekBar!!.progress)
            }
        })
    }

    override fun getItemCount(): Int {
        // Returns 0 when no list has been set, which keeps onBindViewHolder from reading a null
        // list.
        return if (mVideoListBeanItems == null) 0 else mVideoListBeanItems!!.size
    }




    fun setOnSeekListener(onSeekListener: HomeControlView.OnSeekListener) {
        this.mOnSeekListener = onSeekListener
    }

    /**
     * No notify call is made here, so the caller must refresh the adapter after replacing the
     * list.
     */
    fun setData(videoListBeanItems: MutableList<Video>?) {
        this.mVideoListBeanItems = videoListBeanItems
    }
    /**
     * Calling this with no argument clears the listener, and clicks then do nothing.
     */
    fun setMenuClickListener(listener: menuClickListener?=null){
        this.menuClickListener = listener;
    }
    fun addMoreData(videoListBeanItems: List<Video>) {
        this.mVideoListBeanItems!!.addAll(videoListBeanItems)
        // The start index is the new size minus the added count. For example, 10 existing items
        // plus 5 new ones notifies 5 inserts starting at index 10.
        notifyItemRangeInserted(mVideoListBeanItems!!.size - videoListBeanItems.size, videoListBeanItems.size)
    }

    /**
     * Looks up every child view once when the holder is created. The casts throw if an id is
     * missing or names a different view type in the inflated layout.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById<View>(R.id.title) as TextView
        val collect: ImageView = itemView.findViewById<View>(R.id.collect) as ImageView
        val more: ImageView = itemView.findViewById<View>(R.id.more) as ImageView
        val loading: ImageView = itemView.findViewById<View>(R.id.loading) as ImageView
        val lv_great: LinearLayout = itemView.findViewById<View>(R.id.lv_great) as LinearLayout
        val iv_great: ImageView = itemView.findViewById<View>(R.id.iv_great) as ImageView
        val tv_great: TextView = itemView.findViewById<View>(R.id.tv_great) as TextView
        val ly_comment: LinearLayout = itemView.findViewById<View>(R.id.ly_comment) as LinearLayout
        val iv_comment: ImageView = itemView.findViewById<View>(R.id.iv_comment) as ImageView
        val tv_comment: TextView = itemView.findViewById<View>(R.id.tv_comment) as TextView
        val tv_position: TextView = itemView.findViewById<View>(R.id.tv_position) as TextView
        val tv_duration: TextView = itemView.findViewById<View>(R.id.tv_duration) as TextView
        val seek_bar: SeekBar = itemView.findViewById<View>(R.id.seek_bar) as SeekBar
        val cover: ImageView = itemView.findViewById<View>(R.id.cover) as ImageView
        val reserve_name: TextView = itemView.findViewById<View>(R.id.reserve_name) as TextView
        val watch: TextView = itemView.findViewById<View>(R.id.watch) as TextView
        val tv_operation: TextView = itemView.findViewById<View>(R.id.tv_operation) as TextView

        val coverView: ImageView = itemView.findViewById(R.id.img_thumb)
        private val mPlayerViewRoot: FrameLayout = itemView.findViewById(R.id.list_player_root)

        val containerView: ViewGroup = itemView.findViewById(R.id.root_view)
    }
}
