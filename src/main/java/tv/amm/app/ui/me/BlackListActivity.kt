/*
 * Lists blacklisted users and lets each be removed. initView builds the adapter over the shared
 * list, then fetches the blacklist once and appends the result. A remove tap calls blackOperate,
 * and its callback deletes that user from the list and refreshes the rows. The empty image
 * reflects only the initial fetch.
 */
package tv.amm.app.ui.me

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.NULL
import tv.amm.app.network.api
import tv.amm.app.network.blackOperate
import tv.amm.app.network.fetchArray
import tv.amm.app.network.imageUrl

/**
 * 黑名单
 */
class BlackListActivity : BaseActivity<NULL>() {

    override fun getLayout(): Int {
        return R.layout.activity_recycler
    }

    override fun liveData() {

    }

    /**
     * The only data source for the adapter; rows change only when this list is mutated and
     * notified.
     */
    val list=ArrayList<User>()
    /**
     * Assigned in initView before the fetch starts, so the fetch callback can use it.
     */
    lateinit var adapter:SingleAdapter<User>
    override fun initView() {
        findViewById<TitleView>(R.id.tb).setTitle(getString(R.string.black_list))

        adapter=object : SingleAdapter<User>(list,R.layout.item_blacklist){
            override fun bind(holder: RecyclerViewHolder, data: User, position: Int) {
                // Falls back to head_default when the avatar image is missing or fails to load.
                holder.loadImage(R.id.head,imageUrl(data.avatar),R.drawable.head_default)
                holder.setText(R.id.nickname,data.nickname)
                holder.setText(R.id.account, getString(R.string.amm_id,data.account))
                holder.getTextView(R.id.removeBlackList)?.setOnClickListener {
                    // Passes the row's account with false. The list is only changed inside the
                    // callback, so the row stays until the callback runs.
                    blackOperate(data.account,null,false){
                        // The item bound to this row is removed; notifyDataSetChanged rebinds
                        // every row so later rows get new positions.
                        this@BlackListActivity.list.remove(data)
                        notifyDataSetChanged()
                    }
                    notifyDataSetChanged()
                }
            }
        }
        //recycler
        findViewById<RecyclerView>(R.id.recycler).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter=adapter


        //数据
        fetchArray(this,{api.blacklist()}){
            // A null result leaves the list untouched; a result is appended without clearing,
            // which is fine because the fetch runs once.
            if (it!=null) {
                list.addAll(it)
                adapter.notifyDataSetChanged()
            }
            // Shown when the fetch returns null or an empty array, e.g. 0 users → VISIBLE, 3 users
            // → GONE.
            findViewById<ImageView>(R.id.empty).visibility= if(it!=null && it.isNotEmpty()) View.GONE else View.VISIBLE
        }
    }
}
