/*
 * Lists cities in a three-column grid for picking a trip's start or end, paging through the base
 * recycler activity. getDatas turns each page of JSON into names for the adapter and fills ids in
 * the same order. That lets a tap at a position post both the name and its id. With no startCityId
 * extra, the title asks for a start city; with one, it asks for an end city and the id goes into
 * the request.
 */
package com.example.flyhorse.ui.main.add_order

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.bean.OpenCityBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.LetterAdapter

import org.greenrobot.eventbus.EventBus

/**
 * Open cities; with "startCityId" the end cities reachable from that start. A tap posts 10025
 * (msg = name, msgTwo = id).
 */
class SelectCityStartActivity : BaseRecyclerActivity<String>() {
    val startCityId by lazy { intent.getStringExtra("startCityId") }
    val letterAdapter by lazy { LetterAdapter() }
    /** City ids, parallel to the names in letterAdapter.data. */
    val ids = mutableListOf<String>()

    override fun getDatas(json: String): List<String> {
        val bean = gson.fromJson(json, OpenCityBean::class.java)
        // ids restart on page 1 together with the first page of names; later pages append, keeping
        // positions aligned.
        if (page == 1) ids.clear()
        bean.data.forEach { c -> ids.add(c.id.toString()) }
        return bean.data.map { c -> c.name }
    }

    override fun pathUrl(): String = Api.queryCity

    /**
     * A missing extra still goes into the map, as a null value.
     */
    override fun mapObject(): HashMap<String, Any?> = getMapByAny().apply { put("startCityId", startCityId) }

    override fun getAdapter(): BaseRvAdapter<String> = letterAdapter

    override fun getlayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(this, 3)

    override fun initView() {
        setTitleText(if (startCityId.isNullOrEmpty()) "选择起点城市" else "选择终点城市")
    }

    override fun setOnItemClickListener(view: View?, position: Int) {
        EventBus.getDefault().post(BaseEvent(10025, letterAdapter.data[position], ids[position], ""))
        finish()
    }

    override fun setOnclick() {
    }
}
