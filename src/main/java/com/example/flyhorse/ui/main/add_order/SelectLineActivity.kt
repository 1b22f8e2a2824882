/*
 * Shows the lines joining two cities, one per row, and returns the picked one to the order form by
 * event. The request carries the logged-in driver id and the start and end ids from the intent.
 * Each page's JSON is parsed straight into line items. A tap posts the line and closes the screen.
 */
package com.example.flyhorse.ui.main.add_order

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.bean.LineBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.netUtls.getUserId
import com.example.flyhorse.ui.adapter.LineAdapter

import org.greenrobot.eventbus.EventBus

/**
 * Lines between the cities "startId" and "endId"; a tap posts 10026 (msg = lineId, msgTwo = name).
 */
class SelectLineActivity : BaseRecyclerActivity<LineBean.DataBeanX>() {
    val lineAdapter by lazy { LineAdapter() }

    override fun getDatas(json: String): List<LineBean.DataBeanX> = gson.fromJson(json, LineBean::class.java).data

    override fun pathUrl(): String = Api.queryLines_by_line

    override fun mapObject(): HashMap<String, Any?> = getMapByAny().apply {
        // the same params as AddCityOrderActivity.callLine
        put("driverId", getUserId())
        // A missing extra goes into the map as a null value.
        put("endId", intent.getStringExtra("endId"))
        put("startId", intent.getStringExtra("startId"))
    }

    override fun getAdapter(): BaseRvAdapter<LineBean.DataBeanX> = lineAdapter

    override fun getlayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun initView() {
        setTitleText("选择线路")
    }

    override fun setOnItemClickListener(view: View?, position: Int) {
        val line = lineAdapter.data[position]
        // The id comes first here, while the city picker posts the name first; receivers must read
        // msg and msgTwo accordingly.
        EventBus.getDefault().post(BaseEvent(10026, line.id.toString(), line.name, ""))
        finish()
    }

    override fun setOnclick() {
    }
}
