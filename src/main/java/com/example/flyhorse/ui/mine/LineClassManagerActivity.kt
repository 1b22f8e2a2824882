/*
 * Shows the lines returned by the line-query request in a vertical list and opens the shift detail
 * for a tapped line. The overrides give the base recycler screen the request path, the common
 * parameters from getMapByAny, a JSON parser that returns the data list and a vertical layout
 * manager.
 */
package com.example.flyhorse.ui.mine

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.bean.LineBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.LineAdapter
import com.example.flyhorse.utils.DateUtil

import org.jetbrains.anko.startActivity

class LineClassManagerActivity : BaseRecyclerActivity<LineBean.DataBeanX>() {
    /**
     * Lazy, so getAdapter and the click handler share one instance and pos indexes the same data
     * that is displayed.
     */
    val lineAdapter: LineAdapter by lazy { LineAdapter() }
    override fun getDatas(json: String): MutableList<LineBean.DataBeanX> {
        val lineBean = gson.fromJson(json, LineBean::class.java)
        return lineBean.data
    }

    override fun setOnclick() {
    }

    override fun pathUrl(): String {
        return Api.scanCodeQueryLines
    }

    override fun mapObject(): HashMap<String, Any?> {
        return getMapByAny()
    }

    override fun getAdapter(): BaseRvAdapter<LineBean.DataBeanX> {
        return lineAdapter
    }

    override fun getlayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    override fun initView() {
        setTitleText("线路班次管理")
    }

    /**
     * Sends the line id as a string and today's date as yyyy-MM-dd, so the detail screen starts on
     * the current day.
     */
    override fun setOnItemClickListener(v: View?, pos: Int) {
        val line = lineAdapter.data[pos]
        startActivity<LineClassManagerDetActivity>(
            "lineId" to line.id.toString(),
            "time" to DateUtil.getTime("yyyy-MM-dd", System.currentTimeMillis())
        )
    }
}
