/*
 * Shows a seven-day date strip and a paged list of programs, loading the list either for the whole
 * visible strip or for one chosen day. Each strip load goes through getCalendarList(date, offset),
 * and the dateTopList observer rebuilds the strip and then requests the first page of programs.
 * Taps on a row's buttons store the row position in itemCode before calling the view model. The
 * isHide, isEdit and isBroadcast observers then read that same row back. Adding, editing or
 * repeating a program opens AddProgramActivity, and a RESULT_OK from it reloads both the strip and
 * the list.
 */
package tv.amm.app.ui.setting

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import java.io.Serializable
import java.util.Calendar
import org.jetbrains.anko.startActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseVmPagingActivity
import tv.amm.app.data.entity.DateTopBean
import tv.amm.app.data.vm.ProgramViewModel
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.ProgramAdapter
import tv.amm.app.ui.adapter.ProgramTopAdapter
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.live.PushActivity
import tv.amm.app.util.TimeUtil

class ProgramActivity : BaseVmPagingActivity<ProgramViewModel>() {

    //顶部适配器
    private val programTopAdapter = ProgramTopAdapter()

    /**
     * Holds either one date or a "first~last" range built from the strip, and is sent together
     * with isRange on every list request, including paging.
     */
    private var programDate = ""

    //布局
    private val programAdapter = ProgramAdapter()

    /**
     * 1 means programDate is a range and 0 means a single day; it starts at 1 so the first load
     * covers the whole strip.
     */
    private var isRange = 1

    private var strDate = ""

    //当前item
    private var itemCode = 0
    override fun getLayout(): Int {
        return R.layout.activity_program
    }

    override fun getRefreshLayout(): RefreshLayout {
        return findViewById<SmartRefreshLayout>(R.id.refresh)
    }

    /**
     * Initial values for the date picker; they are overwritten with each pick, so the dialog
     * reopens on the last chosen day.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * Set by the date picker and consumed once by the next dateTopList emission, which then
     * queries only the picked day.
     */
    private var isokDade = false
    /**
     * The picked date as year-month-day; it is never cleared, so setTvtimeView keeps marking it on
     * later strip loads that contain it.
     */
    private var okDade = ""
    override fun initView() {
        // 顶部
        findViewById<RecyclerView>(R.id.date_recycler).apply {
            // One column per day, so the seven-day strip fills a single row.
            layoutManager = GridLayoutManager(this.context, 7)
            adapter = programTopAdapter
        }
        programTopAdapter.setOnItemClickListener { adapter, view, position ->
            isRange = 0
            // Marks only the tapped cell as selected; mapIndexed is used only for this side
            // effect.
            programTopAdapter.data.mapIndexed { index, dateTop -> dateTop.isClick = index == position }
            programTopAdapter.notifyDataSetChanged()
            programDate = programTopAdapter.data[position].strDate
            // Resets paging so the new day's list starts at its first page.
            page = 0
            mViewModel.getMyLiveProgram(programDate, isRange, page)
        }
        findViewById<RecyclerView>(R.id.recycler).apply {
            RecyclerViewDivider
                    .with(context)
                    .color(ContextCompat.getColor(this.context, R.color.bg_normal))
                    .size(ConvertUtils.dp2px(1f))
                    .build()
                    .addTo(this)
            layoutManager = LinearLayoutManager(this.context)
            adapter = programAdapter
        }
        //设置子控件监听
        programAdapter.apply {
            // Only these ids trigger the child click listener below.
            addChildClickViewIds(
                    R.id.btn_edit, R.id.btn_hide,
                    R.id.btn_delete, R.id.btn_record, R.id.btn_open, R.id.btn_again
            )
            setOnItemChildClickListener { _, view, position ->
                this@ProgramActivity.itemCode = position
                when (view.id) {
                    //编辑
                    R.id.btn_edit -> {
                        mViewModel.getIsEdit(data[position].id)
                    }
                    //隐藏
                    R.id.btn_hide -> {
                        // Passes the current hide state; the isHide observer writes the returned
                        // state back to the same row.
                        mViewModel.hideProgram(data[position].id, data[position].isHide)
                    }
                    //删除
                    R.id.btn_delete -> {
                        //弹框提示删除
                        TipsDialog.Builder(this@ProgramActivity)
                                .title(getString(R.string.cozy_tips))
                                .message(getString(R.string.deletl_program_tips))
                                .setNegativeButton(getString(R.string.delete), {
                                    // Deletion happens only from the negative button, which is
                                    // labelled delete; the positive button just cancels.
                                    mViewModel.deleteProgram(data[position].id)
                                })
                                .setPositiveButton(getString(R.string.cancel)).build().show()
                    }
                    //插播跳资源
                    R.id.btn_record ->
                        if (data[position].liveId != 0) {
                            //插播回放/插播视频
                            Router.go(data[position].getJumpAddress(), this@ProgramActivity)
                        }
                    //开启直播
                    R.id.btn_open -> {
                        mViewModel.programDebutLive(data[position].id)
                    }
                    //再次直播
                    R.id.btn_again -> {
                        Intent(MyApplication.context, AddProgramActivity::class.java).apply {
                            putExtra(DATA, programAdapter.data[position] as Serializable)
                            putExtra(TYPE, 2)
                            // Shares request code 10001 with the add button, so onActivityResult
                            // refreshes the same way for both.
                            startActivityForResult(this, 10001)
                        }
                    }
                }
            }
        }
        // The first strip load uses today with offset 0.
        mViewModel.getCalendarList(TimeUtil.todayOfDateWithoutTime(), 0)
        programAdapter.setEmptyView(getEmptyView())

        // 前一天按钮
        findViewById<ImageView>(R.id.btn_str).setOnClickListener {
            if (programTopAdapter.data.size != 0) {
                // Sends the strip's first date with offset -1 so the view model can build the
                // previous strip; nothing happens while the strip is empty.
                mViewModel.getCalendarList(programTopAdapter.data[0].strDate, -1)
            }

        }
        // 后一天按钮
        findViewById<ImageView>(R.id.btn_end).setOnClickListener {
            if (programTopAdapter.data.size != 0) {
                // Sends the strip's last date with offset 1 for the next strip.
                mViewModel.getCalendarList(programTopAdapter.data[programTopAdapter.data.size - 1].strDate, 1)
            }
        }
        //添加节目单
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            Intent(MyApplication.context, AddProgramActivity::class.java).apply {
                putExtra(TYPE, 0)
                startActivityForResult(this, 10001)
            }
        }

        // 初始化日历数据
        val c = Calendar.getInstance()
        mYear = c[Calendar.YEAR] // 获取当前年份
        mMonth = c[Calendar.MONTH] // 获取当前月份
        mDay = c[Calendar.DAY_OF_MONTH] // 获取当前月份的日期号码
        // 年月
        findViewById<TextView>(R.id.tv_time).setOnClickListener {
            DatePickerDialog(this,
                    { _, year, month, dayOfMonth ->
                        mYear = year
                        mMonth = month
                        mDay = dayOfMonth
                        // The picker's month is 0-based, so one is added and the result is
                        // zero-padded: month 8 becomes "09", month 9 becomes "10", and day 5
                        // becomes "05".
                        okDade = "$year-${if (mMonth < 9) "0${mMonth + 1}" else ((mMonth+1).toString())}-${
                            if (mDay <= 9) "0$mDay" else
                                mDay.toString()
                        }"
                        isokDade = true
                        // Offset 0 loads the strip that contains the picked day, and the observer
                        // then narrows the list to that day.
                        mViewModel.getCalendarList(okDade, 0)

                    },// 设置初始日期
                    mYear, mMonth, mDay).show()

        }
    }

    override fun liveData() {
        mViewModel.dateTopList.observe(this, {
            // A picked date switches the query to single-day mode; strips reached by other paths
            // query the full range.
            isRange = if (isokDade) 0 else 1
            //设置日历数据
            programTopAdapter.setList(it)
            page = 0
            //设置tv_time数据
            setTvtimeView(it)
            //设置日历下面recyclerview的数据
            programDate = "${it[0].strDate}~${it[it.size - 1].strDate}"
            if (isokDade) {
                programDate = okDade
                mViewModel.getMyLiveProgram(okDade, isRange, page)
            } else
                mViewModel.getMyLiveProgram(programDate, isRange, page)

            // Clears the flag so later previous or next loads return to range mode.
            isokDade = false
        })

        mViewModel.liveProgramList.observe(this, {
            it?.apply {
                // The third argument is true only when exactly 20 items came back, so a page of 19
                // is treated as the end of the list.
                setPagingData({ programAdapter.setList(it) },
                        { programAdapter.addData(it) },
                        it.size == 20
                )
            }
        })
        //删除成功
        mViewModel.isDelete.observe(this, {
            // Reloads the strip from its current first date, then reloads the list.
            if (programTopAdapter.data.size != 0) {
                mViewModel.getCalendarList(programTopAdapter.data[0].strDate, 0)
            }
            getPagingData()
        })
        //隐藏单条
        mViewModel.isHide.observe(this, {
            programAdapter.data[itemCode].apply {
                // Maps the boolean result onto the 1/0 isHide field and redraws only that row.
                isHide = if (it) 1 else 0
                programAdapter.notifyItemChanged(itemCode)
            }

        })
        //跳转编辑数据
        mViewModel.isEdit.observe(this, {
            Intent(MyApplication.context, AddProgramActivity::class.java).apply {
                putExtra(DATA, programAdapter.data[itemCode] as Serializable)
                putExtra(TYPE, 1)
                // Request code 10002 marks an edit; onActivityResult handles it the same way as
                // 10001.
                startActivityForResult(this, 10002)
            }

        })
        //跳转推流界面
        mViewModel.isBroadcast.observe(this, {
            Intent(MyApplication.context, PushActivity::class.java).apply {
                putExtra(DATA, programAdapter.data[itemCode] as Serializable)
                // Hands the tapped program to PushActivity with TYPE 1.
                putExtra(TYPE, 1)
                startActivity(this)
            }

        })
    }

    /**
     * 获取空白
     */
    private fun getEmptyView(): View {
        val inflater = layoutInflater
        val parent: ViewGroup = findViewById<RecyclerView>(R.id.recycler)
        // Passing the parent without attaching gives the empty view the RecyclerView's layout
        // params.
        return inflater.inflate(R.layout.empty_view, parent, false)
    }

    /**
     * 设置日历顶部时间
     */
    private fun setTvtimeView(bean: List<DateTopBean>) {
        // Sets the header from the cell with isDay 1. If a picked date is present in the strip,
        // that cell is then marked selected and takes over the header, while every other cell is
        // unmarked.
        bean.mapIndexed { index, it ->
            if (it.isDay == 1) {
                findViewById<TextView>(R.id.tv_time).text = "${it.strMonth} ${it.strYears}"
                strDate = it.strDate
            }
            if (okDade.isNotEmpty()) {
                if (okDade == it.strDate) {
                    programTopAdapter.data[index].isClick =true
                    findViewById<TextView>(R.id.tv_time).text = "${it.strMonth} ${it.strYears}"
                   strDate = it.strDate
                } else {
                    programTopAdapter.data[index].isClick =false
                }
            }
        }
    }

    companion object {
        const val DATA = "data"
        const val TYPE = "type"
        /**
         * Starts this screen with no extras, so it always opens on today's strip.
         */
        fun star(context: Context) {
            context.startActivity<ProgramActivity>()
        }
    }

    override fun getPagingData() {
        // The paging base class calls this to fetch the current page with the current programDate
        // and isRange.
        mViewModel.getMyLiveProgram(programDate, isRange, page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the screen unchanged.
        if (resultCode != Activity.RESULT_OK) return
        // Covers add and repeat (10001) and edit (10002) and refreshes both the strip and the
        // list.
        if (requestCode == 10001 || requestCode == 10002) {
            if (programTopAdapter.data.size != 0) {
                mViewModel.getCalendarList(programTopAdapter.data[0].strDate, 0)
            }
            getPagingData()
        }
    }

}
