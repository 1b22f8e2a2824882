/*
 * Shows an incoming order in a dialog with a map, and lets the user confirm it or close it.
 * onCreate sets up the map, wires both buttons and calls callOrderDetail. That method sends the
 * order id, the order type and the current location to Api.queryPushOrder. The response then adds
 * start and end markers, fills the text views and asks for two routes: start to end, and the
 * current position to start. Confirming opens TripCityActivity with the same extras and closes
 * this screen, and the lifecycle overrides pass each event on to the MapView.
 */
package com.example.flyhorse.ui.to_city

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.xldutils.activitys.DialogActivity
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.setDrawableLeft
import cn.sinata.xldutils.utils.sysErr

import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.example.flyhorse.R
import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.base.gaode.AMapKit
import com.example.flyhorse.bean.OrderBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.createView
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.UiUtil
import com.google.gson.Gson

import org.jetbrains.anko.startActivity

class GetCityFragment : DialogActivity() {
    /**
     * Read lazily from the launching intent and null when the extra is absent. Both values go into
     * the request and are passed on again when the user confirms.
     */
    val orderId: String? by lazy { intent?.getStringExtra("orderId") }
    val orderType: String? by lazy { intent?.getStringExtra("orderType") }

    /**
     * Set in onCreate before callOrderDetail runs, because the response callback adds markers and
     * lines to it.
     */
    lateinit var aMap: AMap
    lateinit var time: CountDownTimer
    override fun initView() {
    }

    override fun setContentLayout(): Int {
        return R.layout.item_get_order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is handed to the map so it can restore its own state, and this must
        // happen before any marker is added.
        aMap = AMapKit.initMap(savedInstanceState, findViewById<MapView>(R.id.map_view))
        findViewById<TextView>(R.id.tv_sure).text = "确定"
        findViewById<TextView>(R.id.tv_close).clickDelay { finish() }
        callOrderDetail()
        // Finishing after the launch keeps this dialog off the back stack, so returning from
        // TripCityActivity does not show it again.
        findViewById<TextView>(R.id.tv_sure).clickDelay {
            startActivity<TripCityActivity>("orderId" to orderId, "orderType" to orderType)
            finish()
        }
    }

    private fun callOrderDetail() {
        val params = getMapByAny()
        params["orderId"] = orderId
        params["orderType"] = orderType
        // The location is read once, when the request is built, and is not refreshed while the
        // request is running.
        params["lat"] = MyApplication.location.latitude
        params["lon"] = MyApplication.location.longitude
        callNet(Api.queryPushOrder, params) {
            // The whole response is parsed into OrderBean, and only its data part is used below.
            val orderBean = Gson().fromJson(it, OrderBean::class.java)
            val data = orderBean.data
            this@GetCityFragment.sysErr(data)
            val startMarkView = createView(R.layout.item_map_market, this@GetCityFragment).apply {
                findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.starting_yellow_point)
            }
            val endMarkView = createView(R.layout.item_map_market, this@GetCityFragment).apply {
                findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.end_point)
            }
            AMapKit.addMarker(aMap, data.startLat, data.startLon, startMarkView, "")
            AMapKit.addMarker(aMap, data.endLat, data.endLon, endMarkView, "")

            findViewById<TextView>(R.id.tv_time).apply { text = data.travelTime }
            // orderType!! throws if the launching intent had no "orderType" extra.
            findViewById<TextView>(R.id.tv_car_type).text = UiUtil.getNameByType(orderType!!) + "订单"

            // For type "3", an icon is added to tv_money, which later shows the people count.
            when (orderType) {
                "3" -> findViewById<TextView>(R.id.tv_money)
                    .setDrawableLeft(R.mipmap.icon_people_gray)
            }

            // The remark row is hidden when the remark is null or empty, and its text is only set
            // when a remark exists.
            findViewById<TextView>(R.id.tv_remark).visibility =
                if (data.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_remark).apply { if (!data.remark.isNullOrEmpty()) text = data.remark }

            when (orderType) {
                "1" -> findViewById<TextView>(R.id.tv_money).gone()
            }
            findViewById<TextView>(R.id.tv_start).text = data.startAddress
            findViewById<TextView>(R.id.tv_end).text = data.endAddress

            findViewById<TextView>(R.id.tv_money).text = "${data.people}人"
            findViewById<TextView>(R.id.tv_reassign).text = data.type

            // Passes the start and end points and 100 to AMapKit.drawLineAndMove.
            AMapKit.drawLineAndMove(this@GetCityFragment, aMap, LatLng(data.startLat, data.startLon), LatLng(data.endLat, data.endLon), 100)
            // Only the distance from this route callback is used: it fills tv_tance and builds the
            // text given to MyApplication.tTsManager.
            AMapKit.initRouteLine(this@GetCityFragment, LatLng(data.startLat, data.startLon), LatLng(data.endLat, data.endLon)) { points, distance, time ->
                findViewById<TextView>(R.id.tv_tance).text = "全程约" + AMapKit.getTance(distance)
                MyApplication.tTsManager.setVideoText("收到新的${UiUtil.getNameByType(orderType!!)}订单，" + "从${data.startAddress}出发，全程约${AMapKit.getTance(distance)}")
            }

            // This second route runs from the location read at request time to the order start,
            // and its distance fills tv_title.
            AMapKit.initRouteLine(this@GetCityFragment, LatLng(MyApplication.location.latitude, MyApplication.location.longitude), LatLng(data.startLat, data.startLon)) { points, distance, time ->
                findViewById<TextView>(R.id.tv_title).text = "距您约" + AMapKit.getTance(distance)
            }

        }
    }

    /**
     * Each lifecycle override calls the MapView method of the same name right after super, so the
     * map follows the activity's state.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map_view).onDestroy()
    }
}
