/*
 * Base screen for a paged list: a RecyclerView inside a SmartRefreshLayout, filled with pages of
 * 10 items fetched from pathUrl using the parameters from mapObject. Subclasses turn each response
 * body into items via getDatas. Refresh resets to page 1 and replaces the adapter data; load-more
 * advances page and appends, rolling the counter back when the request fails or returns nothing. A
 * "nothing" layout marks an empty list, and noShowNothing ends both refresh and load-more
 * animations. onCreate wires the adapter and listeners before the first refresh, so getAdapter,
 * mapObject and pathUrl must be usable by then.
 */
package com.example.flyhorse.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.flyhorse.R
import com.example.flyhorse.netUtls.callNet
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.xuexiang.xui.utils.DensityUtils

abstract class BaseRecyclerActivity<item>: MyBaseActivity() {
    /**
     * When true, the first page always marks no more data, so load-more stays off even after a
     * full page.
     */
    protected var alwaysShowNoMoreData = false
    protected var nothingMessage = ""
    /**
     * When false, noShowNothing hides the empty layout after every finished response.
     */
    protected var isShowNothingLayout = true
    var adapters: BaseRvAdapter<item>? = null
    abstract fun getAdapter():BaseRvAdapter<item>
    /**
     * One-based page number sent as pageNum; callRefresh resets it and loadMore advances it.
     */
    var page = 1

    override fun setContentView() {
        setContentView(R.layout.activity_base_recycler)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nothingMessage = "暂无相关数据"
        val recyclerView:RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = getlayoutManager()
        // Every later adapters!! relies on this assignment having run before any request.
        adapters = getAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapters
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setOnRefreshListener {
            refreshThis()
        }
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setOnLoadMoreListener {
            loadMore()
        }
        adapters!!.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                setOnItemClickListener(view, position);
            }
        })

        // The first page loads as soon as the screen is created, without the user pulling.
        refreshThis()

    }

    abstract fun setOnItemClickListener(view: View?, position: Int)

    private fun refreshThis() {
        callRefresh()
    }

    abstract fun getlayoutManager():RecyclerView.LayoutManager?

    abstract fun mapObject(): HashMap<String, Any?>?

    abstract fun pathUrl(): String?


    // 需要展示的数据源放在最顶部的层级使用这个方法将view放进去
    open fun addTopView(view:View) =
        findViewById<LinearLayout>(R.id.ll_top_view).addView(view,0)

    fun addMainBottomViewSimple(view:View) {
        findViewById<RelativeLayout>(R.id.rl_main_top).addView(view)
        // The cast relies on addView having given the view RelativeLayout params; the rule pins it
        // to the bottom with 14dp margins on bottom, start and end.
        var params = view.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.bottomMargin = DensityUtils.dp2px(14f)
        params.marginStart = DensityUtils.dp2px(14f)
        params.marginEnd = DensityUtils.dp2px(14f)
        // Posted so it runs after layout, when view.height is known; e.g. a 150-px bar plus 30dp
        // (90 px at density 3) gives 240 px of bottom padding, letting the last item scroll clear
        // of the bar.
        view.post { findViewById<RecyclerView>(R.id.recycler_view).setPadding(0,0,0,view.height+DensityUtils.dp2px(30f)) }
    }
    fun callRefresh() {
        page = 1
        // size and pageNum are written into the map mapObject returns, so it must be mutable, and
        // a shared map keeps these keys for later calls.
        var map = mapObject()!!
        map["size"] = 10
        map["pageNum"] = page
        callNet(this, pathUrl()!!, map, {
            // A null or empty body skips the whole update, including the noShowNothing call.
            if (!it.isNullOrEmpty()) {
                val datas = getDatas(it)
                adapters!!.data.clear()
                adapters!!.data.addAll(datas)
                findViewById<TextView>(R.id.tv_nothing)?.setText(nothingMessage)
                findViewById<LinearLayout>(R.id.ll_nothing)?.visibility = if (adapters!!.data.size == 0) View.VISIBLE else View.GONE
                if (getlayoutManager() != null) {
                    // If the item at position 0 is visible, the empty layout is pushed down by
                    // that item's measured height so it sits below it.
                    getlayoutManager()!!.findViewByPosition(0)?.run {
                        if (visibility == View.VISIBLE) {
                            val params = this@BaseRecyclerActivity.findViewById<LinearLayout>(R.id.ll_nothing)?.layoutParams as FrameLayout.LayoutParams
                            params.topMargin = measuredHeight
                            this@BaseRecyclerActivity.findViewById<LinearLayout>(R.id.ll_nothing)?.layoutParams = params
                        }
                    }
                }

                // A page shorter than 10 means nothing follows; e.g. 7 items ends paging, while a
                // full 10 leaves load-more open unless alwaysShowNoMoreData.
                if (datas.size < 10 || alwaysShowNoMoreData ) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishLoadMoreWithNoMoreData()
                }
                adapters!!.notifyDataSetChanged()
                noShowNothing()
            }

        }, {
            // On failure the current list is kept; only the indicators and any dialog are closed.
            noShowNothing()
            dismissDialog()
        })
    }

    protected abstract fun getDatas(json: String): List<item>

    /** 加载更多的数据返回后执行该方法 */
    open fun loadOver() {}

    protected fun loadMore()  {
        // Without a pathUrl there is nothing to fetch, so the empty layout follows
        // isShowNothingLayout and the load-more animation stops.
        if (pathUrl() == null) {
            findViewById<LinearLayout>(R.id.ll_nothing)?.visibility = if (isShowNothingLayout)  View.VISIBLE else View.GONE
            findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)!!.finishLoadMore()
            return
        }
        // page is advanced before the request, so the first load-more after a refresh asks for
        // pageNum 2.
        page++
        callLoadMore()
    }

    fun callLoadMore() {
        var map = mapObject()!!

        map["size"] = 10
        map["pageNum"] = page
        callNet(this, pathUrl()!!, map, {
            if (!it.isNullOrEmpty()) {
                val datas = getDatas(it)
                // loadOver runs before the new items are appended, so it sees the adapter's old
                // data.
                loadOver()

                adapters!!.data.addAll(datas)
                findViewById<LinearLayout>(R.id.ll_nothing)!!.visibility = if (adapters!!.data.size != 0) View.GONE else View.VISIBLE
                if (datas.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)!!.finishLoadMoreWithNoMoreData()
                }
                adapters!!.notifyDataSetChanged()
                noShowNothing()

            } else {
                // An empty body undoes the increment so the next load-more asks for the same page
                // again; noShowNothing is not called on this path.
                page--
                dismissDialog()
            }
        }, {
            // Failure also rolls back, e.g. page 3 fails and returns to 2, so a retry requests 3
            // again.
            page--
            dismissDialog()
            noShowNothing()

        })
    }

    open fun noShowNothing() {
        if (!isShowNothingLayout) {
            findViewById<LinearLayout>(R.id.ll_nothing)?.visibility = View.GONE
        }

        // Both indicators are finished whichever request ran, so one method serves refresh and
        // load-more alike.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.finishLoadMore()
    }
}
