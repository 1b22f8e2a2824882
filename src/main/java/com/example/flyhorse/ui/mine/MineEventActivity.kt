/*
 * Lists platform events one per row, paged by the base recycler activity. The request uses only
 * the base map, and each page's JSON is parsed as EventBean. Rows do nothing when tapped.
 */
package com.example.flyhorse.ui.mine

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.bean.EventBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.MineEventAdapter

/** Platform events (活动). */
class MineEventActivity : BaseRecyclerActivity<EventBean.DataBean>() {
    /**
     * Here data itself is the item list, with no nested list field.
     */
    override fun getDatas(json: String): List<EventBean.DataBean> = gson.fromJson(json, EventBean::class.java).data

    override fun pathUrl(): String = Api.queryEvent

    override fun mapObject(): HashMap<String, Any?> = getMapByAny()

    override fun getAdapter(): BaseRvAdapter<EventBean.DataBean> = MineEventAdapter()

    override fun getlayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun initView() {
        setTitleText("活动")
    }

    override fun setOnclick() {
    }

    override fun setOnItemClickListener(view: View?, position: Int) {
    }
}
