/*
 * Lists the driver's ratings one per row, paged by the base recycler activity. The request uses
 * only the base map, and each page's JSON is parsed as EvalBean. Rows do nothing when tapped.
 */
package com.example.flyhorse.ui.mine

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.bean.EvalBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.MineEvalAdapter

/** The driver's ratings. */
class MineEvalActivity : BaseRecyclerActivity<EvalBean.ListBean>() {
    /**
     * The items sit one level deeper than in the event list, under data.list.
     */
    override fun getDatas(json: String): List<EvalBean.ListBean> = gson.fromJson(json, EvalBean::class.java).data.list

    override fun pathUrl(): String = Api.queryEvaluate

    override fun mapObject(): HashMap<String, Any?> = getMapByAny()

    override fun getAdapter(): BaseRvAdapter<EvalBean.ListBean> = MineEvalAdapter()

    override fun getlayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun initView() {
        setTitleText("我的评价")
    }

    override fun setOnclick() {
    }

    override fun setOnItemClickListener(view: View?, position: Int) {
    }
}
