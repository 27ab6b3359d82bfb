/*
 * A vertically paging short-video feed that shares one AliListPlayer and one texture-backed player
 * container among all list items. When the pager layout manager reports its first layout or a
 * newly selected page, startPlay moves the container into that item's holder and calls moveTo with
 * the id stored for that position in the correlation table; releasing the playing page stops the
 * player and shows the item's cover. Player callbacks write duration, progress and loading state
 * into the holder at mCurrentPosition. Refresh and load-more requests go out through
 * OnRefreshDataListener and come back through setData and addMoreData, which clear mIsLoadingData
 * and update isEnd. The like, collect, comment and reservation setters edit the current Video,
 * update its holder and post an Operation on the "operation" event bus.
 */
package tv.amm.app.ui.play.listplay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.player.AliListPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.StsInfo;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.vodplayerview.utils.TimeFormater;
import com.aliyun.vodplayerview.view.control.HomeControlView;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.text.DecimalFormat;
import java.util.List;

import tv.amm.app.R;
import tv.amm.app.data.entity.Operation;
import tv.amm.app.data.entity.Video;

public class AliyunListPlayerView extends FrameLayout {

    /**
     * Built in initPagerLayoutManager, which initVideoView runs before initRecyclerView so that
     * setLayoutManager receives a non-null manager.
     */
    private PagerLayoutManager mPagerLayoutManager;
    private RecyclerViewEmptySupport mListPlayerRecyclerView;
    /**
     * Lives inside mListPlayerContainer; each SurfaceTexture it provides is wrapped in a Surface
     * and handed to the player.
     */
    private TextureView mListPlayerTextureView;
    /**
     * The one view holding the texture and play icon; it is inflated without a parent and moved
     * into whichever item holder is playing.
     */
    private View mListPlayerContainer;
    private AlivcSwipeRefreshLayout mRefreshView;
    private TextView mRefreshTextView;
    /**
     * A single looping player for the whole list; sources are switched with moveTo rather than by
     * creating new players.
     */
    private AliListPlayer mAliListPlayer;
    private AliyunRecyclerViewAdapter mRecyclerViewAdapter;
    private GestureDetector mGestureDetector;
    //列表位置与播放源标识的对应表
    private SparseArray<String> mSparseArray;
    private OnRefreshDataListener onRefreshDataListener;
    private menuClickListener menuClickListener = null;
    /**
     * Shown while paused and hidden by startPlay and resumePlay.
     */
    private ImageView mPlayIconImageView;
    /**
     * Set through setOnBackground; while true, onPrepared does not start playback and startPlay
     * does not call moveTo.
     */
    private boolean mIsOnBackground;
    /**
     * Set before each refresh or loadMore request and cleared by setData or addMoreData, so at
     * most one load-more request is outstanding at a time.
     */
    private boolean mIsLoadingData;
    /**
     * True after a user pause; onPrepared then leaves the new source unstarted.
     */
    private boolean mIsPause;
    /**
     * Adapter position of the page being played; every player callback and every
     * like/collect/comment update looks up the holder or Video at this index.
     */
    private int mCurrentPosition;
    private List<Video> mVideoListBean;
    /**
     * Load more starts when fewer than this many items remain from the shown position, e.g. 20
     * items at position 16 leaves 4, which triggers loadMore.
     */
    private static final int DEFAULT_PRELOAD_NUMBER = 5;
    /**
     * True once a load returned fewer than 20 items or null; it blocks loadMore and enables the
     * last-video toast.
     */
    private boolean isEnd;
    private StsInfo mStsInfo;
    /**
     * Position whose page was released and stopped, or -1; it lets onPageSelected restart a page
     * even when it equals mCurrentPosition.
     */
    private int mLastStopPosition = -1;
    /**
     * Kept so the previous Surface can be released once a newer one has been given to the player.
     */
    private Surface mSurface;

    /**
     * Every constructor ends in initVideoView, so the player, container and list exist whichever
     * way the view is inflated.
     */
    public AliyunListPlayerView(@NonNull Context context) {
        super(context);
        initVideoView();
    }

    public AliyunListPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public AliyunListPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    /**
     * Listeners set in initListPlayer refer to the RecyclerView only when they fire, so creating
     * the player first is fine; the pager manager must exist before initRecyclerView attaches it.
     */
    private void initVideoView() {

        initListPlayer();
        initListPlayerView();
        initPagerLayoutManager();
        initRecyclerView();
    }

    private void initListPlayer() {

        mAliListPlayer = AliPlayerFactory.createAliListPlayer(getContext());
        mAliListPlayer.setLoop(true);

        PlayerConfig config = mAliListPlayer.getConfig();
        // Clearing the frame on stop keeps the previous video's last frame from showing when the
        // player moves to another item.
        config.mClearFrameWhenStop = true;
        mAliListPlayer.setConfig(config);

        mAliListPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Fills the current holder's duration label and sets the seek bar maximum to the
                // duration in milliseconds, which is the scale onInfo and onSeekEnd use.
                MediaInfo mediaInfo = mAliListPlayer.getMediaInfo();
                AliyunRecyclerViewAdapter.MyViewHolder holder =
                        (AliyunRecyclerViewAdapter.MyViewHolder)
                                mListPlayerRecyclerView.findViewHolderForLayoutPosition(mCurrentPosition);
                if (mediaInfo != null && holder != null) {
                    holder.getTv_duration().setText(""+ TimeFormater.formatMs(mediaInfo.getDuration()));
                    holder.getSeek_bar().setMax(mediaInfo.getDuration());
                }
                // Preparation still completes while paused or in the background; only the
                // automatic start is skipped, leaving resumePlay to start it later.
                if (mIsPause || mIsOnBackground) {
                    return;
                }
                mAliListPlayer.start();
            }
        });

        mAliListPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                if (mListPlayerRecyclerView != null) {
                    // Jumps to the stored start offset of the current Video; this reads
                    // mVideoListBean, so setData must have supplied the list.
                    mAliListPlayer.seekTo(mVideoListBean.get(mCurrentPosition).getSeekTo());
                    AliyunRecyclerViewAdapter.MyViewHolder holder =
                            (AliyunRecyclerViewAdapter.MyViewHolder)
                                    mListPlayerRecyclerView.findViewHolderForLayoutPosition(mCurrentPosition);
                    if (holder != null) {
                        holder.getLoading().setVisibility(GONE);
                    }
                }
            }
        });

        mAliListPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Progress updates are dropped when the current page has no laid-out holder.
                AliyunRecyclerViewAdapter.MyViewHolder holder =
                        (AliyunRecyclerViewAdapter.MyViewHolder)
                                mListPlayerRecyclerView.findViewHolderForLayoutPosition(mCurrentPosition);
                if (holder == null) {
                    return;
                }
                switch (infoBean.getCode()) {
                    case CurrentPosition:
                        // The extra value is the playback position in milliseconds; it is written
                        // both as text and as seek bar progress, cast to int to match the
                        // duration-based maximum.
                        long time = infoBean.getExtraValue();
                        holder.getTv_position().setText(""+TimeFormater.formatMs(time));
                        holder.getSeek_bar().setProgress((int) time);
                        break;
                }
            }
        });

        mAliListPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Errors are only shown to the user as code and message; playback state is not
                // changed here.
                ToastUtils.show(getContext(),errorInfo.getCode() + " --- " + errorInfo.getMsg());
            }
        });
    }

    private void initListPlayerView() {

        mListPlayerContainer = View.inflate(getContext(), R.layout.layout_list_player_view, null);
        mPlayIconImageView = mListPlayerContainer.findViewById(R.id.iv_play_icon);
        mListPlayerTextureView = mListPlayerContainer.findViewById(R.id.list_player_textureview);
        mListPlayerTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The new Surface is given to the player and redrawn before the old one is
                // released, so the player is never left holding a released Surface.
                Surface surface = new Surface(surfaceTexture);
                if (mAliListPlayer != null) {
                    mAliListPlayer.setSurface(surface);
                    mAliListPlayer.redraw();
                }
                if (mSurface != null) {
                    mSurface.release();
                }
                mSurface = surface;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                if (mAliListPlayer != null) {
                    mAliListPlayer.redraw();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets the TextureView release its SurfaceTexture; a later reattach
                // supplies a new one through onSurfaceTextureAvailable.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        // A confirmed single tap toggles pause; onDown must return true or the detector never
        // receives the rest of the gesture needed to confirm the tap.
        mGestureDetector =
                new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        onPauseClick();
                        return true;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }
                });

        // Only touches on the player container reach the detector, so taps elsewhere on the item
        // keep their own handling.
        mListPlayerContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    private void initRecyclerView() {

        // Attaching to this view makes the inflated RecyclerView layout a child of this
        // FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_player_recyclerview, this, true);

        mListPlayerRecyclerView = view.findViewById(R.id.list_player_recyclerview);
        mRefreshView = view.findViewById(R.id.refresh_view);
        mRefreshTextView = view.findViewById(R.id.tv_refresh);
        // 设置刷新时动画的颜色
        mRefreshView.setColorSchemeColors(Color.YELLOW, Color.GREEN, Color.BLUE, Color.RED);
        // The loading flag is set only when a listener exists, since otherwise nothing would ever
        // clear it.
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshDataListener != null) {
                    mIsLoadingData = true;
                    onRefreshDataListener.onRefresh();
                }
            }
        });

        // Tapping the refresh text starts the spinner by hand and sends the same refresh request
        // as a pull.
        mRefreshTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshView != null) {
                    mRefreshView.setRefreshing(true);
                }
                if (onRefreshDataListener != null) {
                    mIsLoadingData = true;
                    onRefreshDataListener.onRefresh();
                }
            }
        });

        mListPlayerRecyclerView.setHasFixedSize(true);
        mListPlayerRecyclerView.setLayoutManager(mPagerLayoutManager);

        mRecyclerViewAdapter = new AliyunRecyclerViewAdapter(getContext());
        mListPlayerRecyclerView.setAdapter(mRecyclerViewAdapter);

        // The adapter's menu callback is forwarded to the listener supplied through
        // setMenuClickListener.
        mRecyclerViewAdapter.setMenuClickListener(new menuClickListener() {
            @Override
            public void onClickListener(Video videoListBean, int position, View view) {
                menuClickListener.onClickListener(videoListBean,position,view);
            }
        });

        //seekBar
        mRecyclerViewAdapter.setOnSeekListener(new HomeControlView.OnSeekListener() {
            @Override
            public void onSeekStart(int progress) {

            }

            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onSeekEnd(int progress) {
                // Progress is in milliseconds because the seek bar maximum is the media duration;
                // resuming also clears a user pause.
                if (mAliListPlayer != null) {
                    mAliListPlayer.seekTo(progress);
                    resumePlay();
                }
            }
        });

    }

    private void initPagerLayoutManager() {

        // The manager and its listener are each created only once, even if this method runs again.
        if (mPagerLayoutManager == null) {
            mPagerLayoutManager = new PagerLayoutManager(getContext());
            mPagerLayoutManager.setItemPrefetchEnabled(true);
        }

        if (mPagerLayoutManager.viewPagerListenerIsNull()) {
            mPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
                @Override
                public void onInitComplete() {
                    // On the first layout the first visible item becomes the current page; -1
                    // means nothing is laid out yet, so mCurrentPosition keeps its value.
                    int firstVisibleItemPosition = mPagerLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition != -1) {
                        mCurrentPosition = firstVisibleItemPosition;
                    }
                    int itemCount = mRecyclerViewAdapter.getItemCount();
                    int remainingItems = itemCount - firstVisibleItemPosition;

                    // Same preload rule as onPageSelected, e.g. 3 items with the first at 0 leaves
                    // 3, below 5, so loadMore runs unless a load is pending or the list has ended.
                    if (remainingItems < DEFAULT_PRELOAD_NUMBER && !mIsLoadingData && !isEnd) {
                        mIsLoadingData = true;
                        loadMore();
                    }

                    startPlay(mCurrentPosition);
                    // Clears any stop marker so the next selection of the current page is treated
                    // as already playing.
                    mLastStopPosition = -1;
                }

                /**
                 * 当前播放的页面被移出时停止播放，记录停止的位置并显示封面
                 */
                @Override
                public void onPageRelease(boolean isNext, int position, View view) {
                    // Releases of pages other than the playing one are ignored; stopping records
                    // the position so selecting it again restarts playback.
                    if (mCurrentPosition == position){
                        mLastStopPosition = position;
                        stopPlay();
                        AliyunRecyclerViewAdapter.MyViewHolder holder =
                                (AliyunRecyclerViewAdapter.MyViewHolder)
                                        mListPlayerRecyclerView.findViewHolderForLayoutPosition(position);
                        if (holder != null){
                            holder.getCoverView().setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public void onPageSelected(int position, boolean isBottom, View view) {
                    // Skips re-selection of the page already playing; if that page was stopped on
                    // release, mLastStopPosition equals it and playback restarts.
                    if (mCurrentPosition == position && mLastStopPosition != position) {
                        return;
                    }

                    int itemCount = mRecyclerViewAdapter.getItemCount();
                    // Only the final item with no more data shows the last-video toast; e.g. 12
                    // items with isEnd set shows it at position 11.
                    if (itemCount == position + 1){
                        if (isEnd){
                            Toast.makeText(getContext(),R.string.alivc_player_tip_last_video,Toast.LENGTH_SHORT).show();
                        }
                    }
                    int remainingItems = itemCount - position;

                    if (remainingItems < DEFAULT_PRELOAD_NUMBER && !mIsLoadingData && !isEnd) {
                        mIsLoadingData = true;
                        loadMore();
                    }
                    // mCurrentPosition is updated after startPlay so that later player callbacks
                    // and setters target this page's holder.
                    startPlay(position);
                    mCurrentPosition = position;

                }
            });
        }
    }

    public  void setMenuClickListener(menuClickListener menuClickListener){
        this.menuClickListener = menuClickListener;
    }

    /**
     * Writes the count into the current Video, shows it in thousands form or a placeholder text
     * when zero or less, and broadcasts the change.
     */
    public void setCommentSum(Long commentSum) {
        Video video = mRecyclerViewAdapter.getMVideoListBeanItems().get(mCurrentPosition);
        video.setCommentNum(commentSum);
        AliyunRecyclerViewAdapter.MyViewHolder holder =
                (AliyunRecyclerViewAdapter.MyViewHolder)
                        mListPlayerRecyclerView.findViewHolderForLayoutPosition(mCurrentPosition);
        if (holder != null) {
            if (commentSum > 0){
                holder.getTv_comment().setText(formatThousand(commentSum));
            }else {
                holder.getTv_comment().setText(getContext().getString(R.string.grab_comment));
            }
        }
        Operation operation = new Operation(mCurrentPosition,video);
        LiveEventBus.get("operation").post(operation);
    }


    /**
     * Adjusts the reservation count by one in the chosen direction and switches the button text
     * and colour to match the new state.
     */
    public void setReservation(boolean isReservation) {
        Video video = mRecyclerViewAdapter.getMVideoListBeanItems().get(mCurrentPosition);
        if (isReservation){
            video.setReservationNum(video.getReservationNum() + 1);
        }else {
            video.setReservationNum(video.getReservationNum() - 1);
        }

        video.setReservation(isReservation);
        AliyunRecyclerViewAdapter.MyViewHolder holder =
                (AliyunRecyclerViewAdapter.MyViewHolder)
                        mListPlayerRecyclerView.findViewHolderForLayoutPosition(mCurrentPosition);
        if (holder != null) {
            if (video.getReservation()){
                holder.getTv_operation().setText(getContext().getString(R.string.already_subscribe));
                holder.getTv_operation().setTextColor(ContextCompat.getColor(getContext(),R.color.color9));
            }else {
                holder.getTv_operation().setText(getContext().getString(R.string.subscribe));
                holder.getTv_operation().setTextColor(ContextCompat.getColor(getContext(),R.color.bg_selected));
            }
            holder.getWatch().setText(video.getReservationNums() +
                    getContext().getString(R.string.people_subscribe));
        }
        Operation operation = new Operation(mCurrentPosition,video);
        LiveEventBus.get("operation").post(operation);
    }

    /**
     * Adjusts the like count by one, shows it in thousands form or a placeholder at zero or below,
     * and plays the matching icon animation once.
     */
    public void setisLike(boolean isLike) {
        Video video = mRecyclerViewAdapter.getMVideoListBeanItems().get(mCurrentPosition);
        if (isLike) {
            video.setLikeNum(video.getLikeNum() + 1);
        }else {
            video.setLikeNum(video.getLikeNum() - 1);
        }
        video.setLike(isLike);
        AliyunRecyclerViewAdapter.MyViewHolder holder =
                (AliyunRecyclerViewAdapter.MyViewHolder)
                mListPlayerRecyclerView.findViewHolderForLayoutPosition(mCurrentPosition);
        if (holder != null) {
            if (video.getLikeNum() > 0){
                holder.getTv_great().setText(formatThousand(video.getLikeNum()));
            }else {
                holder.getTv_great().setText(getContext().getString(R.string.grab_great));
            }
            if (video.getLike()) {
                holder.getIv_great().setImageResource(R.drawable.abunation_like_list);
                // Both drawable resources must be AnimationDrawables for this cast to succeed;
                // one-shot stops the animation on its last frame.
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.getIv_great().getDrawable();
                animationDrawable.setOneShot(true);
                animationDrawable.start();
            }else {
                holder.getIv_great().setImageResource(R.drawable.abunation_up_like_list);
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.getIv_great().getDrawable();
                animationDrawable.setOneShot(true);
                animationDrawable.start();

            }
        }
        Operation operation = new Operation(mCurrentPosition,video);
        LiveEventBus.get("operation").post(operation);

    }

    /**
     * Only the flag changes; the icon is swapped as a background drawable rather than an image.
     */
    public void setisCollect(boolean  isCollect) {
        Video video = mRecyclerViewAdapter.getMVideoListBeanItems().get(mCurrentPosition);
        video.setCollect(isCollect);

        AliyunRecyclerViewAdapter.MyViewHolder holder =
                (AliyunRecyclerViewAdapter.MyViewHolder)
                        mListPlayerRecyclerView.findViewHolderForLayoutPosition(mCurrentPosition);
        if (holder != null) {
            if (video.getCollect()) {
                holder.getCollect().setBackground(getContext().getDrawable(R.drawable.icon_navbar_detail_favorite_selected));
            }else {
                holder.getCollect().setBackground(getContext().getDrawable(R.drawable.icon_navbar_detail_favorite_default));
            }
        }
        Operation operation = new Operation(mCurrentPosition,video);
        LiveEventBus.get("operation").post(operation);
    }

    /**
     * Counts below 1000 are shown as is; larger counts become thousands with one decimal, e.g.
     * 1500 gives "1.5k" and 12345 gives "12.3k".
     */
    private String formatThousand(Long count) {
        if (count < 1000) {
            return count.toString();
        }
        double thousands = count / 1000.0; // 换算成以千为单位
        DecimalFormat df = new DecimalFormat("#.0"); // 格式化输出，保留一位小数
        return df.format(thousands) + "k"; // 返回换算后的数值以及单位"k"
    }


    /**
     * Callers set mIsLoadingData first; without a listener nothing is requested and the flag stays
     * set until setData or addMoreData runs.
     */
    private void loadMore() {
        if (onRefreshDataListener != null) {
            onRefreshDataListener.onLoadMore();
        }
    }

    private void startPlay(int position) {
        // Positions outside the stored video list are ignored, which also guards the table lookup
        // below.
        if (position < 0 || position >= mVideoListBean.size()) {
            return;
        }
        mIsPause = false;
        mPlayIconImageView.setVisibility(View.GONE);
        AliyunRecyclerViewAdapter.MyViewHolder holder =
                (AliyunRecyclerViewAdapter.MyViewHolder)
                        mListPlayerRecyclerView.findViewHolderForLayoutPosition(position);
        // The container is detached from the previous holder before being added to the new one,
        // because a view can have only one parent.
        ViewParent parent = mListPlayerContainer.getParent();
        if (parent instanceof FrameLayout) {
            ((ViewGroup) parent).removeView(mListPlayerContainer);
        }
        if (holder != null) {
            // Index 0 places the video beneath the holder's other children; with no laid-out
            // holder the container stays detached while the source still switches.
            holder.getContainerView().addView(mListPlayerContainer, 0);
        }
        if (!mIsOnBackground) {
            // The position's id from the correlation table selects the source, and the STS info
            // from setStsInfo goes with it.
            mAliListPlayer.moveTo(mSparseArray.get(position), mStsInfo);
        }

    }

    public void onPauseClick(){
        if (mIsPause) {
            resumePlay();
        }else {
            pausePlay();
        }
    }

    public void setStsInfo(StsInfo stsInfo) {
        this.mStsInfo = stsInfo;
    }

    /**
     * Switches by list id without STS info, unlike the two-argument overload.
     */
    public void moveTo(String path) {
        if (mAliListPlayer != null) {
            mAliListPlayer.moveTo(path);
        }
    }

    public void scrollToPosition(int mCurrentPos) {
        mListPlayerRecyclerView.scrollToPosition(mCurrentPos);
    }

    /**
     * Sets the current page and plays it without scrolling; use scrollToPosition to bring the page
     * into view.
     */
    public void scrollStartPlay(int mCurrentPos) {
        mCurrentPosition = mCurrentPos;
        startPlay(mCurrentPos);
    }

    /**
     * 移动到播放列表的某个视频
     *
     * @param vid     要播放视频id
     * @param stsInfo sts信息
     */
    public void moveTo(String vid, StsInfo stsInfo) {
        if (mAliListPlayer != null) {
            mAliListPlayer.moveTo(vid, stsInfo);
        }
    }

    /**
     * 添加数据到播放列表
     *
     * @param urlSource 放播地址
     * @param uid       自定义唯一标识符id，可用于更新，查找，删除等功能
     */
    public void addUrl(String urlSource, String uid) {
        if (mAliListPlayer != null) {
            mAliListPlayer.addUrl(urlSource, uid);
        }
    }

    /**
     * Replaces the whole list, resets the end and loading flags and stops the spinner; the same
     * list is kept for bounds checks and seek offsets.
     */
    public void setData(List<Video> videoListBeans) {
        isEnd = false;
        mIsLoadingData = false;
        if (mRefreshView != null && mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(false);
        }
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setData(videoListBeans);
            mRecyclerViewAdapter.notifyDataSetChanged();
            mVideoListBean = videoListBeans;
        }
    }

    /**
     * Only updates isEnd from the batch size and appends nothing.
     */
    public void setMoreData(List<Video> videoListBeans) {
        if (videoListBeans != null && videoListBeans.size() >= 20) {
            isEnd = false;
        } else {
            isEnd = true;
        }
    }

    /**
     * A batch of exactly 20 keeps paging going, while 19 or null marks the list as finished.
     */
    public void addMoreData(List<Video> videoListBeans) {
        // Every non-null batch is appended and clears the loading flag. A shorter or null batch
        // also sets isEnd, which blocks further loadMore calls.
        if (videoListBeans != null && videoListBeans.size() >= 20) {
            isEnd = false;
        } else {
            isEnd = true;
        }
        mIsLoadingData = false;
        if (mRecyclerViewAdapter != null && videoListBeans != null) {
            mRecyclerViewAdapter.addMoreData(videoListBeans);
        }
        hideRefresh();
    }

    public void showRefresh() {
        if (mRefreshView != null) {
            mRefreshView.setRefreshing(true);
        }
    }

    public void hideRefresh() {
        if (mRefreshView != null) {
            mRefreshView.setRefreshing(false);
        }
    }

    /**
     * Maps adapter positions to the ids passed to moveTo in startPlay; a position missing from the
     * table yields a null id.
     */
    public void setCorrelationTable(SparseArray<String> sparseArray) {
        this.mSparseArray = sparseArray;
    }

    public SparseArray<String> getCorrelationTable() {
        return mSparseArray;
    }

    /**
     * onRefresh is answered by setData and onLoadMore by addMoreData; both clear the loading flag
     * set before the call.
     */
    public interface OnRefreshDataListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Detaching the container releases its texture; startPlay reattaches it, which makes the
     * TextureView supply a new surface through onSurfaceTextureAvailable.
     */
    private void stopPlay() {
        ViewParent parent = mListPlayerContainer.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(mListPlayerContainer);
        }
        mAliListPlayer.stop();
        mAliListPlayer.setSurface(null);
    }

    /**
     * Going to the foreground always resumes, even if the user had paused before the app went to
     * the background.
     */
    public void setOnBackground(boolean mIsOnBackground) {
        this.mIsOnBackground = mIsOnBackground;
        if (mIsOnBackground) {
            pausePlay();
        } else {
            resumePlay();
        }
    }

    /**
     * Pausing only toggles state and the icon; the source and position stay, so resumePlay
     * continues from where it stopped.
     */
    private void pausePlay() {
        mIsPause = true;
        mPlayIconImageView.setVisibility(View.VISIBLE);
        mAliListPlayer.pause();
    }

    private void resumePlay() {
        mIsPause = false;
        mPlayIconImageView.setVisibility(View.GONE);
        mAliListPlayer.start();
    }

    /**
     * Stops and releases the shared player; the reference is kept, so no other playback method
     * should be called afterwards.
     */
    public void destroy() {
        if (mAliListPlayer != null) {
            mAliListPlayer.stop();
            mAliListPlayer.release();
        }
    }

    public void setOnRefreshDataListener(OnRefreshDataListener onRefreshDataListener) {
        this.onRefreshDataListener = onRefreshDataListener;
    }

}
