/*
 * Fills the detail panel that sits beside playback: title, tags, rating, episode strip, highlights
 * (tidbits), actors and a paged guess-you-like list, plus bottom sheets for the synopsis, the
 * episode grid, the movie series and scoring. args reads the serialized VideoDetailVo and playType
 * from the arguments and maps playType to a module name. initView then builds the episode strip
 * whose recycler and click handler depend on playType, and finishes with setData for the header
 * text. Picks travel through mViewModel: click handlers set playListType, index and nextVideoId,
 * and the index observer in liveData moves the focus flags and pushes the list back into the
 * adapters. Each bottom sheet is sized and wired inside view.post, so root_fragment already has a
 * measured height.
 */
package tv.amm.app.ui.play

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_video.view.*
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Actor
import tv.amm.app.data.entity.Drama
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.router.Router
import tv.amm.app.router.UriParser
import tv.amm.app.ui.adapter.GuessYouLikeAdapter
import tv.amm.app.ui.adapter.TidbitsAdapter
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.widget.AdapterLoadMore
import tv.amm.app.widget.GridSpacingItemDecoration2

/**
 * Matches the literal key that args and newInstance use for the detail object.
 */
private const val VIDEO_DETAIL = "VIDEO_DETAIL"

class VideoFragment : BaseFragment<VideoViewModel>() {

    /**
     * Set from the arguments in args and replaced by setData; several paths dereference it with
     * !!, so the fragment needs this argument.
     */
    private var video: VideoDetailVo? = null
    var count = 10

    private val tidbitsAdapter = TidbitsAdapter()
    private val guessYouLikeAdapter = GuessYouLikeAdapter()
    /**
     * dramaAdapter is created only for playType 1 with a non-empty groupList, and seriesAdapter
     * only for other types with a non-empty groupList; tidbitsData checks isInitialized before it
     * touches either one.
     */
    lateinit var actorAdapter: ActorAdapter
    lateinit var dramaAdapter: DramaAdapter
    lateinit var seriesAdapter: SeriesAdapter
    lateinit var commentDialog: CommentDialog
    /**
     * Assigned only inside the arguments block of args.
     */
    lateinit var moduleName: String
    var index = 0
    /**
     * Views inside the shared popup, looked up once in GuessYouLikeView and restyled per row by
     * showPop.
     */
    var privacy: TextView? = null
    var im_privacy: ImageView? = null
    /**
     * Backing list of actorAdapter; the actorList observer appends each loaded page to it and then
     * notifies the adapter.
     */
    val actorList = ArrayList<Actor>()

    /**
     * Created on first use; the row tap and the operate-button tap share this one window, so a tap
     * while it shows only dismisses it.
     */
    val popup: PopupWindow by lazy {
        PopupFactory(this)()
    }

    /**
     * Set in initDramaSheet as (screen width − 90) / 5, so a 1080 px wide screen gives 198.
     */
    var height = 0
    /**
     * Position of the guess-you-like row whose operate button was tapped last; the popup actions
     * and the isinterest and isCollect observers all act on this row.
     */
    var itemPost = 0
    /**
     * Offset of the next guess-you-like page; it grows by each page's size, and while it is 0 an
     * incoming page replaces the list instead of being appended.
     */
    var guessYouLikeIndex = 0

    var sorts: String? = "likeNum"

    /**评论or回复*/
    var inputType = 0
    /**
     * Each stays null until the view.post in its init method runs; until then the show methods
     * only change visibility, because they use ?. on these.
     */
    var replyBottomSheetBehavior: BottomSheetBehavior<View>? = null
    var syncBottomSheetBehavior: BottomSheetBehavior<View>? = null
    var dramaBottomSheetBehavior: BottomSheetBehavior<View>? = null
    var movieBottomSheetBehavior: BottomSheetBehavior<View>? = null
    var scoreBottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Selection adapters built over groupList inside the posted sheet setup; they stay null when
     * groupList is null.
     */
    var videoSelectAdapter: SingleAdapter<Drama>? = null
    var dramaSelectAdapter: SingleAdapter<Drama>? = null
    var varietySelectAdapter: SingleAdapter<Drama>? = null
    var dramaInfoAdapter: SingleAdapter<Drama>? = null
    var direction: String? = null
    var isChange = false
    internal var layoutSelectParams: GridLayoutManager.LayoutParams? = null
    var select = false
    /**
     * Read from the arguments: 0 live, 1 drama, 3 variety, 4 cms, 5 shortVideo, 6 works, any other
     * value movie.
     */
    var playType = 0
    /**
     * The user's score on a 0–10 scale: read from userScore in setData and overwritten after
     * posting; the rating bar shows it halved.
     */
    var myScore = 0


    /**
     * initView reads playType, video and moduleName, and all three are set here; a missing or
     * mistyped VIDEO_DETAIL fails the cast.
     */
    override fun args() {
        shareViewModel()
        arguments?.let {

            video = it.getSerializable("VIDEO_DETAIL") as VideoDetailVo

            playType = it.getInt("playType")

            // For example, playType 2 has no branch of its own and falls to "movie", like any
            // other unlisted value.
            moduleName = when (playType) {
                0 -> "live"
                1 -> "drama"
                3 -> "variety"
                4 -> "cms"
                5 -> "shortVideo"
                6 -> "works"
                else -> "movie"
            }

            mViewModel.moduleName.value = moduleName

        }

        // The adapter wraps actorList itself, so adding pages to that list and calling notify is
        // enough to show them.
        actorAdapter = ActorAdapter(actorList, requireContext())
        commentDialog = CommentDialog(context)

    }


    override fun getLayout(): Int = R.layout.fragment_video

    override fun initView(view: View) {

        // Type 1 uses drama_recycler and hides the movie series row; the other types use
        // series_recycler and hide ll_drama_select. Type 2 and the rest differ only in the click
        // handler passed to SeriesAdapter.
        when (playType) {

            1 -> {

                requireView().ll_movie_series.visibility = View.GONE

                requireView().drama_recycler.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                video?.groupList?.let {

                    if (it.isNotEmpty()) {

                        dramaAdapter = DramaAdapter(requireContext(), DramaItemClick(this))

                        requireView().drama_recycler.adapter = dramaAdapter

                        // A non-blank historyAddress moves focus to the group entry whose dataId
                        // equals the address's dataId value. For example, dataId 12 matches "12".
                        // Without that key, "0" is compared instead.
                        video?.historyAddress?.let { history ->
                            if (history.isNotBlank()) {

                                val param = UriParser.parse(history)

                                val dataId = param?.get("dataId") ?: "0"

                                video?.groupList?.let { list ->
                                    if (list.isNotEmpty()) {

                                        for (drama in list) {
                                            drama.focus = false
                                            if (drama.dataId.toString() == dataId){
                                                drama.focus = true
                                            }
                                        }

                                    }
                                }

                            }
                        }

                        dramaAdapter.setData(it)

                        // Scrolls to the focused entry 600 ms later rather than at once; if the
                        // fragment's view is gone by then, the callback returns.
                        requireView().drama_recycler.postDelayed({

                            video?.groupList?.let { list ->
                                list.forEachIndexed { index, drama ->
                                    if (drama.focus) {
                                        if (this@VideoFragment.view?.drama_recycler == null)return@postDelayed
                                        requireView().drama_recycler.scrollToPosition(index)
                                        requireView().drama_recycler.smoothScrollToPosition(index)
                                    }
                                }
                            }
                        }, 600L)

                    }else{
                        requireView().ll_movie_series.visibility = View.GONE
                    }


                } ?: kotlin.run {
                    requireView().ll_movie_series.visibility = View.GONE
                }

            }

            2 -> {
                requireView().ll_drama_select.visibility = View.GONE

                requireView().series_recycler.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                video?.groupList?.let {

                    if (it.isNotEmpty()) {

                        seriesAdapter = SeriesAdapter(requireContext(), DramaItemClickAlt(this))

                        requireView().series.text = video?.groupTitle ?: ""

                        requireView().series_recycler.adapter = seriesAdapter

                        seriesAdapter.setData(it)

                        requireView().series_recycler.postDelayed({

                            video?.groupList?.let { list ->
                                list.forEachIndexed { index, drama ->
                                    if (drama.focus) {
                                        if (this@VideoFragment.view?.series_recycler == null)return@postDelayed
                                        requireView().series_recycler.scrollToPosition(index)
                                        requireView().series_recycler.smoothScrollToPosition(index)
                                    }
                                }
                            }
                        }, 600L)


                    }else{
                        requireView().ll_movie_series.visibility = View.GONE
                    }


                } ?: kotlin.run {
                    requireView().ll_movie_series.visibility = View.GONE
                }
            }

            else -> {
                requireView().ll_drama_select.visibility = View.GONE

                requireView().series_recycler.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                video?.groupList?.let {

                    if (it.isNotEmpty()) {

                        seriesAdapter = SeriesAdapter(requireContext(), DramaSelectListener(this))

                        requireView().series.text = video?.groupTitle ?: ""

                        requireView().series_recycler.adapter = seriesAdapter

                        seriesAdapter.setData(it)

                        requireView().series_recycler.postDelayed({

                            video?.groupList?.let { list ->
                                list.forEachIndexed { index, drama ->
                                    if (drama.focus) {
                                        if (this@VideoFragment.view?.series_recycler == null)return@postDelayed
                                        requireView().series_recycler.scrollToPosition(index)
                                        requireView().series_recycler.smoothScrollToPosition(index)
                                    }
                                }
                            }
                        }, 600L)

                    }else{
                        requireView().ll_movie_series.visibility = View.GONE
                    }


                } ?: kotlin.run {
                    requireView().ll_movie_series.visibility = View.GONE
                }
            }

        }

        TidbitsView()

        GuessYouLikeView()

        requireView().abs_recycler.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        requireView().abs_recycler.adapter = actorAdapter
        // Requests the first 20 actors, keyed by groupId when it is set and by the video id
        // otherwise.
        video?.let { mViewModel.actorList(0, 20, moduleName, "", (it.groupId ?: it.id).toString()) }

        requireView().info.setOnClickListener {
            showAbsBottomSheet()
        }

        requireView().more.setOnClickListener {
            when(playType){
                // Types 3 and 6 open the episode grid sheet; every other type opens the movie
                // series sheet.
                3, 6 -> showDramaSheet()

                else -> showMovieSheet()
            }

        }

        requireView().select_more.setOnClickListener {
            showDramaSheet()
        }

        requireView().score.setOnClickListener {

            // An empty token counts as logged out and leads to login. Otherwise the button reads
            // Update once a score exists, and the bar shows myScore halved, so 7 becomes 3.5
            // stars.
            if (Sp.token.isEmpty()){

                toLogin()

            }else{
                if (myScore>=1){
                    requireView().post.text = getString(R.string.update)
                }else{
                    requireView().post.text = getString(R.string.my_post)
                }
                requireView().rating.rating = myScore.toFloat()/2
                scoreBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                requireView().score_bottom_sheet.visibility = View.VISIBLE
            }

        }



        // Each init method posts its setup, so the sheets are wired only after this method returns
        // and layout has run.
        initAbsBottomSheet(view)

        initDramaSheet(view)

        initMovieSheet(view)

        initScoreSheet(view)

        setData(video!!)

    }

    /**
     * Marks playback as coming from the episode list (playListType 0) and clears the focus on
     * every highlight.
     */
    fun positiveData() {

        mViewModel.playListType = 0

        tidbitsAdapter.data.forEach {
            it.focus = false
        }

        tidbitsAdapter.notifyDataSetChanged()

    }
    /**
     * Moves playback to the tidbits list and clears every episode focus. Each type returns early
     * when its adapter was never created.
     */
    fun tidbitsData(position: Int){

        mViewModel.playListType = 1

        video?.groupList?.forEach {
            it.focus = false
        }

        when(playType){
            1 -> {

                if (!::dramaAdapter.isInitialized)return
                dramaAdapter.list.forEach {
                    it.focus = false
                }

                dramaAdapter.notifyDataSetChanged()
            }

            2 -> {

                if (!::seriesAdapter.isInitialized)return
                seriesAdapter.list.forEach {
                    it.focus = false
                }

                seriesAdapter.notifyDataSetChanged()
            }

            else -> {

                if (!::seriesAdapter.isInitialized)return
                seriesAdapter.list.forEach {
                    it.focus = false
                }

                seriesAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Sets the NEED_LOGIN flag before opening the login activity; when the fragment is detached
     * and context is null, it does neither.
     */
    private fun toLogin(){
        Sp.putBool("NEED_LOGIN", true)
        context?.let {
            it.startActivity(Intent(it, MultipleLoginActivity::class.java))
        }
    }

    /**
     * Fills the header. Group 0 of gather becomes the hot tag line, and group 1 decides whether
     * the score row appears and supplies the user's previous score.
     */
    fun setData(data: VideoDetailVo) {

        video = data

        requireView().name.text = video?.title

        var hot: String? = null
        var score: String? = null

        data.gather?.let {

            // Every name in group 0 gets "·" appended, and the last character is cut off
            // afterwards. For example, names A and B give "A·B·", which becomes "A·B"; an empty
            // group stays "".
            val r1 = StringBuilder()
            for ((group, gather) in it.withIndex()) {
                if (group == 0) {
                    for ((index, b) in gather.withIndex()) {
                        if (index < gather.size) {
                            r1.append(b.name)
                            if (index < gather.size) {
                                r1.append("·")
                            }
                        }
                    }
                }
            }
            hot = r1.toString()
            if (hot!!.isNotBlank()) {
                hot = hot!!.substring(0, hot!!.length - 1)
            }

            // Group 1 names are joined with "·" only between them; below, only whether this text
            // is blank matters.
            val r2 = StringBuilder()

            for ((group, gather) in it.withIndex()) {
                if (group == 1) {
                    for ((index, b) in gather.withIndex()) {
                        r2.append(b.name)
                        val color = b.color
                        if (index != gather.size - 1) {
                            r2.append("·")
                        }
                        val jump = b.jumpAddress
                        if (index == 1 && jump != null) {
                            val param = UriParser.parse(jump)
                            // userScore is read as a decimal and truncated: "7.5" gives myScore 7.
                            // Only the entry at index 1 of group 1 is read; without the key the
                            // score stays as it was.
                            param?.get("userScore")?.let { myScore = it.toDouble().toInt() }
                        }
                    }
                }
            }
            score = r2.toString()

        }


        requireView().hot.text = hot

        // The score row becomes visible only when group 1 produced a non-blank name; the number
        // shown comes from video.score, not from those names.
        if (score != null && score!!.isNotBlank()) {
            requireView().score_num.text =
                getString(R.string.score_people, video?.score.toString())
            requireView().score.text = getString(R.string.score)
            requireView().ly_score.visibility = View.VISIBLE
        }

        requireView().select_more.text = video?.updateExplain

        index = 0

    }


    /**
     * Binds the highlights list and hides ll_tidbits when highlightsList is null or empty.
     */
    private fun TidbitsView() {

        requireView().tidbits_recycler.adapter = tidbitsAdapter

        requireView().tidbits_recycler.layoutManager =
            LinearLayoutManager(requireView().tidbits_recycler.context, RecyclerView.HORIZONTAL, false)

        video?.highlightsList?.let {

            if (it.isNotEmpty()) {

                requireView().ll_tidbits.visibility = View.VISIBLE

                tidbitsAdapter.setList(it)

            }else{
                requireView().ll_tidbits.visibility = View.GONE
            }

        } ?: kotlin.run {

            requireView().ll_tidbits.visibility = View.GONE

        }

        // tidbitsData switches playListType to 1 and clears episode focus before the index goes
        // out, so the index observer marks the tapped highlight. nextVideoId becomes null when the
        // item has no jumpAddress.
        tidbitsAdapter.setOnItemClickListener { adapter, view, position ->

            tidbitsData(position)

            mViewModel.index.value = position

            mViewModel.nextVideoId.value = tidbitsAdapter.data[position].jumpAddress?.let {
                UriParser.parse(it)
            }

        }

    }

    private fun GuessYouLikeView() {

        requireView().guess_recycler.adapter = guessYouLikeAdapter

        requireView().guess_recycler.layoutManager = LinearLayoutManager(requireView().guess_recycler.context)

        guessYouLikeAdapter.loadMoreModule.isAutoLoadMore = true

        guessYouLikeAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()

        requireView().nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->

            // Reached the bottom: request the next page
            if (scrollY == v.getChildAt(0)?.measuredHeight!! - v.measuredHeight) {

                // Requests a page at offset guessYouLikeIndex; the guessYouLikeList observer
                // receives it and advances the offset.
                mViewModel.getGuessYouLikeList(video?.id!!, moduleName, guessYouLikeIndex)

            }

        })
        guessYouLikeAdapter.loadMoreModule.setOnLoadMoreListener {

        }


        // Only a full first page of exactly 10 rows advances guessYouLikeIndex. With fewer rows it
        // stays 0, so the next result replaces the list through setList.
        video?.guessYouLikeList?.let {
            if (it.isNotEmpty()) {
                requireView().guess_recycler.visibility = View.VISIBLE
                guessYouLikeAdapter.setList(it)
                guessYouLikeAdapter.loadMoreModule.loadMoreEnd(false)
                if (video!!.guessYouLikeList!!.size == 10){
                    guessYouLikeAdapter.loadMoreModule.loadMoreComplete()
                    guessYouLikeIndex += video!!.guessYouLikeList!!.size
                }
            }else{
                requireView().guess_recycler.visibility = View.GONE
            }
        } ?: kotlin.run {
            requireView().guess_recycler.visibility = View.GONE
        }

        // While the popup shows, a row tap only dismisses it; otherwise the row's jumpAddress is
        // routed and the hosting activity finishes.
        guessYouLikeAdapter.setOnItemClickListener { adapter, view, position ->

            popup?.let {
                popup.isFocusable = true
            }

            if (popup.isShowing) {
                popup.dismiss()
            } else {

                guessYouLikeAdapter.data[position].jumpAddress?.let { jump ->
                    context?.let {
                        Router.go(jump, it)
                        activity?.finish()
                    }
                }

            }

        }

        // Records the tapped row in itemPost and then toggles the popup for that row.
        guessYouLikeAdapter.addChildClickViewIds(R.id.operate)
        guessYouLikeAdapter.setOnItemChildClickListener { adapter, view, position ->

            itemPost = position

            popup?.let {
                popup.isFocusable = true
            }

            if (popup.isShowing) {
                popup.dismiss()
            } else {

                showPop(guessYouLikeAdapter.data[position], view)

            }

        }



        // The popup content is inflated once; showPop restyles the collect entry for each row
        // before showing.
        val v = LayoutInflater.from(context).inflate(R.layout.popup_like_operate, null)

        // "Not interested" entry of the popup
        val layout = v.findViewById<LinearLayout>(R.id.ly_dislike)
        val ly_privacy = v.findViewById<LinearLayout>(R.id.ly_privacy)
        privacy = v.findViewById(R.id.privacy)
        im_privacy = v.findViewById(R.id.im_privacy)
        // Calls noCollect for a row that is already collected and collect otherwise; the isCollect
        // observer then writes the result back onto the row at itemPost.
        ly_privacy.setOnClickListener {

            if (Sp.token.isEmpty()){

                toLogin()

            }else{
                val drama = guessYouLikeAdapter.data[itemPost]

                if (drama.collect) mViewModel.noCollect(drama.dataCode!!, drama.dataId!!.toString()) else mViewModel.collect(drama.dataCode!!, drama.dataId!!.toString())

                popup.dismiss()

            }

        }

        // After setDisLike, the isinterest observer removes the row at itemPost and shows a toast.
        layout.setOnClickListener {
            if (Sp.token.isEmpty()){

                toLogin()

            }else{
                val drama = guessYouLikeAdapter.data[itemPost]
                mViewModel.setDisLike(drama.dataCode!!, drama.dataId!!)
                popup?.dismiss()
            }

        }



        // A transparent background together with outside touch lets a tap outside the popup
        // dismiss it.
        popup?.let {
            it.contentView = v
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.isOutsideTouchable = true
        }

    }

    /**
     * The text, colour and icon of the collect entry follow the row's collect flag. The popup
     * drops below the anchor, shifted 360 px to the left.
     */
    private fun showPop(data: Drama, view: View) {

        popup?.let { popu ->
            privacy?.let {

                it.text = getString(if (data.collect) R.string.cancel_collect_success else R.string.collect)

                it.setTextColor(
                    if (data.collect) ContextCompat.getColor(
                        it.context,
                        R.color.bg_selected
                    ) else ContextCompat.getColor(it.context, R.color.divide_color)
                )

                im_privacy?.let {img ->
                    img.setImageResource(if (data.collect) R.drawable.icon_home_detail_like_more_favorite_selected else R.drawable.icon_home_detail_like_more_favorite_default)
                }

            }

            popu.contentView.width

            popu.showAsDropDown(view, -360, 0)

        }


    }


    /**
     * Runs posted so root_fragment has a height to copy. With peekHeight 0 and dragging off, the
     * sheet opens only through showAbsBottomSheet and closes through abs_close, which also sets
     * dramaLayoutShow to false.
     */
    private fun initAbsBottomSheet(view: View) {

        view.post {
            // Skips the setup when the fragment is no longer added by the time the post runs.
            if (!isAdded)return@post
            val params = requireView().sync_bottom_sheet.layoutParams as CoordinatorLayout.LayoutParams
            params.height = requireView().root_fragment.height
            requireView().sync_bottom_sheet.layoutParams = params

            syncBottomSheetBehavior = BottomSheetBehavior.from(requireView().sync_bottom_sheet)

            requireView().abs_close.setOnClickListener {
                requireView().sync_bottom_sheet.visibility = View.GONE
                mViewModel.dramaLayoutShow.value = false
            }

            syncBottomSheetBehavior?.peekHeight = 0

            syncBottomSheetBehavior?.isDraggable = false

            // Consume clicks so they don't reach the views below the sheet
            requireView().sync_bottom_sheet.setOnClickListener {
            }

        }


    }

    private fun initDramaSheet(view: View) {

        view.post {
            if (requireView().sheet_drama == null) return@post
            val params = requireView().sheet_drama.layoutParams as CoordinatorLayout.LayoutParams
            // This sheet is made 43 dp taller than the root, unlike the other sheets, which match
            // the root's height exactly.
            params.height = requireView().root_fragment.height + DisplayUtil.dp2px(requireContext(), 43f)
            requireView().sheet_drama.layoutParams = params

            dramaBottomSheetBehavior = BottomSheetBehavior.from(requireView().sheet_drama)

            requireView().drama_close.setOnClickListener {
                requireView().sheet_drama.visibility = View.GONE
                mViewModel.dramaLayoutShow.value = false
            }

            dramaBottomSheetBehavior?.peekHeight = 0

            dramaBottomSheetBehavior?.isDraggable = false

            requireView().sheet_drama.setOnClickListener {

            }

            // initMovieSheet posts later on the same view, so its tab-switch listener replaces
            // this empty one.
            requireView().tv_drama_select.setOnClickListener {

            }

            // Variety and works retitle both tabs; the other types keep the layout's labels.
            when(playType){
                3, 6 -> {
                    requireView().tv_drama_select.text = getString(R.string.select_variety)
                    requireView().tv_drama_info.text = getString(R.string.variety_info)
                }
            }


            val width = DisplayUtil.getScreenWidth(requireContext())
            height = (width - 90) / 5

            video?.groupList?.let { list ->

                dramaSelectAdapter = DramaGridAdapter(list, this).apply {
                    click(DramaGridSelectListener(this@VideoFragment, list, this))
                }

                varietySelectAdapter = VarietyAdapter(list).apply {
                    click(VarietySelectListener(this@VideoFragment, list, this))
                }


                // Types 3 and 6 get a vertical list; the rest get a 5-column grid with spacing 15.
                if (playType==3||playType==6){

                    requireView().sheet_drama_select.layoutManager = LinearLayoutManager(this.context)
                    requireView().sheet_drama_select.adapter = varietySelectAdapter

                }else{
                    requireView().sheet_drama_select.layoutManager = GridLayoutManager(this.context, 5)
                    requireView().sheet_drama_select.adapter = dramaSelectAdapter
                    requireView().sheet_drama_select.addItemDecoration(GridSpacingItemDecoration2(5, 15, false))
                }



                dramaInfoAdapter = DramaInfoAdapter(list).apply {
                    click(DramaInfoSelectListener(this@VideoFragment, list, this))
                }

                requireView().sheet_drama_info.adapter = dramaInfoAdapter


            }


        }

    }

    private fun initMovieSheet(view: View) {

        view.post {
            val params = requireView().sheet_movie.layoutParams as CoordinatorLayout.LayoutParams
            params.height = requireView().root_fragment.height
            requireView().sheet_movie.layoutParams = params

            movieBottomSheetBehavior = BottomSheetBehavior.from(requireView().sheet_movie)

            requireView().movie_close.setOnClickListener {
                requireView().sheet_movie.visibility = View.GONE
                mViewModel.dramaLayoutShow.value = false
            }

            movieBottomSheetBehavior?.peekHeight = 0

            movieBottomSheetBehavior?.isDraggable = false

            // Tab switch: the chosen tab turns bg_selected and the other white, and only the
            // matching recycler stays visible.
            requireView().tv_drama_select.setOnClickListener {
                requireView().tv_drama_select.setTextColor(requireContext().resources.getColor(R.color.bg_selected))
                requireView().tv_drama_info.setTextColor(requireContext().resources.getColor(R.color.white))
                requireView().sheet_drama_select.visibility = View.VISIBLE
                requireView().sheet_drama_info.visibility = View.GONE
            }

            requireView().tv_drama_info.setOnClickListener {
                requireView().tv_drama_select.setTextColor(requireContext().resources.getColor(R.color.white))
                requireView().tv_drama_info.setTextColor(requireContext().resources.getColor(R.color.bg_selected))
                requireView().sheet_drama_select.visibility = View.GONE
                requireView().sheet_drama_info.visibility = View.VISIBLE
            }


            video?.groupList?.let { list ->

                videoSelectAdapter = MovieSeriesAdapter(list).apply {
                    click(MovieSeriesSelectListener(this@VideoFragment, list, this))
                }

                requireView().sheet_movie_recycler.adapter = videoSelectAdapter

            }

        }

    }


    fun getLayoutSelectParams(): GridLayoutManager.LayoutParams? {
        return layoutSelectParams
    }

    fun setLayoutSelectParams(layoutSelectParams: GridLayoutManager.LayoutParams?) {
        this.layoutSelectParams = layoutSelectParams
    }


    /**
     * With the behavior still null, before the posted setup runs, only the visibility changes.
     * dramaLayoutShow stays true until a close button clears it.
     */
    private fun showDramaSheet() {

        dramaBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        requireView().sheet_drama.visibility = View.VISIBLE

        mViewModel.dramaLayoutShow.value = true

    }

    private fun showMovieSheet() {

        movieBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        requireView().sheet_movie.visibility = View.VISIBLE

        mViewModel.dramaLayoutShow.value = true

    }


    /**
     * The summary line joins group 0 names with "·" only between them, so A, B, C gives "A·B·C";
     * it stays null without video or gather.
     */
    private fun showAbsBottomSheet() {
        var type: String? = null
        val gather = video?.gather
        if (video != null && gather != null) {

            val r1 = StringBuilder()

            for ((group, gather) in gather.withIndex()) {
                if (group == 0) {
                    for ((index, b) in gather.withIndex()) {
                        r1.append(b.name)
                        if (index != gather.size - 1) {
                            r1.append("·")
                        }
                    }
                }
            }
            type = r1.toString()
        }

        requireView().sync.text = video?.synopsis
        requireView().abs_name.text = video?.title
        requireView().abs_score.text = video?.score.toString()
        requireView().abs_simple.text = type

        syncBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        requireView().sync_bottom_sheet.visibility = View.VISIBLE

        mViewModel.dramaLayoutShow.value = true

    }

    /**
     * The local score starts at -1 and is updated only by rating changes made in this sheet.
     */
    private fun initScoreSheet(view: View){

        view.post {
            val params = requireView().score_bottom_sheet.layoutParams as CoordinatorLayout.LayoutParams
            params.height = requireView().root_fragment.height
            requireView().score_bottom_sheet.layoutParams = params

            scoreBottomSheetBehavior = BottomSheetBehavior.from(requireView().score_bottom_sheet)

            requireView().score_close.setOnClickListener {
                requireView().score_bottom_sheet.visibility = View.GONE
                mViewModel.dramaLayoutShow.value = false
            }

            scoreBottomSheetBehavior?.peekHeight = 0

            scoreBottomSheetBehavior?.isDraggable = false

            var score = -1

            requireView().rating.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->

                // Stars are halves of the 0..10 score
                score = (rating*2).toInt()
                val r = StringBuilder()
                // For example, 3.5 stars gives 7, which shows the score_07 text. Scores of 0 to 2
                // share score_02, and anything above 9 uses score_10.
                r.append(getString(R.string.my_score_d,score))
                r.append(when(score){
                    in 0..2 -> getString(R.string.score_02)
                    in 3..4 -> getString(R.string.score_34)
                    in 5..6 -> getString(R.string.score_56)
                    7 -> getString(R.string.score_07)
                    8 -> getString(R.string.score_08)
                    9 -> getString(R.string.score_09)
                    else -> getString(R.string.score_10)
                })

                // Posting is allowed only for a score of at least 1, so zero stars cannot be sent.
                requireView().post.isEnabled = score >=1

                requireView().score_tips.text = r.toString()
            }

            requireView().post.setOnClickListener {
                // The value sent is read from the bar again, and myScore takes the local score.
                // The button stays disabled until scoreState reports success, which re-enables it
                // with the Update label.
                mViewModel.postScore((requireView().rating.rating*2).toInt(), moduleName, video?.id.toString())
                myScore = score
                requireView().post.isEnabled = false

            }

            requireView().score_bottom_sheet.setOnClickListener {

            }

        }

    }



    override fun loadData() {


    }

    override fun liveData() {

        // Null or empty pages are ignored. At offset 0 a page replaces the list; after that, pages
        // are appended. For example, offset 10 plus 10 new rows gives 20, and a page of 10 marks
        // the load as complete.
        mViewModel.guessYouLikeList.observe(viewLifecycleOwner){ data ->

            if (data == null || data.size==0)return@observe

            if (guessYouLikeIndex==0){
                guessYouLikeAdapter.setList(data)
            }else{
                guessYouLikeAdapter.addData(data)
            }

            guessYouLikeAdapter.loadMoreModule.loadMoreEnd(false)
            guessYouLikeIndex += data.size
            if (data.isNotEmpty() && data.size==10){
                guessYouLikeAdapter.loadMoreModule.loadMoreComplete()
            }

        }

        // Removes the row at itemPost, so itemPost must still point at the row the popup acted on.
        mViewModel.isinterest.observe(viewLifecycleOwner){
            guessYouLikeAdapter.removeAt(itemPost)
            MyToast.show(getString(R.string.reduce_recommend))
        }

        mViewModel.isCollect.observe(viewLifecycleOwner){
            val drama = guessYouLikeAdapter.data[itemPost]
            drama.collect = it
        }


        // Appends without clearing, so each response adds to the actors already shown.
        mViewModel.actorList.observe(viewLifecycleOwner){
            if (it!=null){
                actorList.addAll(it)
                actorAdapter.notifyDataSetChanged()
            }
        }

        // With playListType 0, only groupList[index] keeps focus; for example, index 3 clears
        // every other entry. The list is then pushed into the adapters for the current playType.
        // Otherwise the focus moves within the highlights. groupList must be non-null here.
        mViewModel.index.observe(viewLifecycleOwner){
            if (mViewModel.playListType==0){
                video?.groupList!!.forEachIndexed { index, drama ->

                    if (drama.focus){
                        drama.focus = false
                    }

                    if (it!=null && index==it){
                        drama.focus = true
                    }
                }
                // Types 3 and 6 refresh the series strip plus the variety and info sheets; type 1
                // refreshes the drama strip plus the grid and info sheets; all others refresh the
                // series strip and the movie sheet.
                when(playType){
                    3, 6 -> {
                        seriesAdapter.setData(video?.groupList!!)
                        varietySelectAdapter?.setData(video!!.groupList!!)
                        dramaInfoAdapter?.setData(video!!.groupList!!)
                    }

                    1 -> {
                        dramaAdapter.setData(video?.groupList!!)
                        dramaSelectAdapter?.setData(video!!.groupList!!)
                        dramaInfoAdapter?.setData(video!!.groupList!!)
                    }
                    else -> {
                        seriesAdapter.setData(video?.groupList!!)
                        videoSelectAdapter?.setData(video!!.groupList!!)
                    }
                }



            }else{
                tidbitsAdapter.data.forEachIndexed { index, drama ->
                    drama.focus = it!=null && index==it
                }
                tidbitsAdapter.notifyDataSetChanged()
            }

        }

        mViewModel.scoreState.observe(viewLifecycleOwner){
            if (it){
                requireView().post.isEnabled = true
                requireView().post.text = getString(R.string.update)
            }

        }

    }

    /**
     * Stores the detail object and playType in the arguments that args reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(
            video: VideoDetailVo,
            playType: Int,
            menuClickListener: ((index: Int) -> Unit)? = null
        ) =
            VideoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("VIDEO_DETAIL", video)
                    putInt("playType", playType)

                }

            }

        const val COMMENT = 0
        const val REPLY = 1

    }
}
