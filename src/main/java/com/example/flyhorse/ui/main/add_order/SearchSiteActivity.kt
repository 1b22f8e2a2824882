/*
 * Runs an AMap POI keyword search in the city passed in, keeps the hits in pois and lists each as
 * its title plus snippet. A tap sends that hit's coordinates and text back as event 10029 and
 * closes the screen. pois and the list adapter are rebuilt together on every result, which keeps
 * row positions aligned with pois.
 */
package com.example.flyhorse.ui.main.add_order

import android.widget.ArrayAdapter

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyBaseActivity

import kotlinx.android.synthetic.main.activity_search_site.*

import org.greenrobot.eventbus.EventBus

/**
 * Searches places in "currentCityName"; a tap posts 10029 (msg = lat, msgTwo = lon,
 * msgthree = "name,detail") back to SelectStartPointActivity.
 */
class SearchSiteActivity : MyBaseActivity() {
    /**
     * Kept in the same order as the rows shown, so a list position indexes straight into it.
     */
    val pois = mutableListOf<PoiItem>()

    override fun setContentView() {
        setContentView(R.layout.activity_search_site)
    }

    override fun initView() {
        setTitleText("搜索地点")
        // type "2" selects the drop-off hint. Any other value, or no extra, selects the pickup
        // hint.
        et_search.hint = if (intent.getStringExtra("type") == "2") "请输入下车地点" else "请输入上车地点"
    }

    override fun setOnclick() {
        tv_search.clickDelay {
            val key = et_search.getContent()
            if (key.isEmpty()) {
                showToast("请输入地点")
                return@clickDelay
            }
            // Uses an empty type filter, and a missing city extra becomes an empty string.
            val query = PoiSearch.Query(key, "", intent.getStringExtra("currentCityName") ?: "")
            PoiSearch(this, query).apply {
                setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                        // Cleared first so a null or empty result leaves no stale hits. rCode
                        // itself is never checked.
                        pois.clear()
                        result?.pois?.let { pois.addAll(it) }
                        if (pois.isEmpty()) showToast("未搜索到相关地点")
                        // Each row shows title and snippet on two lines, with null parts turned
                        // into empty text.
                        lv_site.adapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_1,
                            pois.map { it.title.orEmpty() + "\n" + it.snippet.orEmpty() })
                    }

                    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
                    }
                })
                // The search runs asynchronously, so pois changes only when onPoiSearched fires.
                searchPOIAsyn()
            }
        }
        // position maps straight into pois because the adapter was built from that same list.
        lv_site.setOnItemClickListener { _, _, position, _ ->
            val poi = pois[position]
            // The receiver splits msgthree on "," and needs exactly two parts.
            val site = poi.title.orEmpty().replace(",", " ") + "," + poi.snippet.orEmpty().replace(",", " ")
            // Latitude and longitude travel as decimal strings, e.g. 30.5 becomes "30.5".
            EventBus.getDefault().post(BaseEvent(10029, poi.latLonPoint.latitude.toString(),
                poi.latLonPoint.longitude.toString(), site))
            // Closes right after posting, returning to the screen that receives 10029.
            finish()
        }
    }
}
