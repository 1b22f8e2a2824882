/*
 * Shows a pushed order in a dialog-style screen with a countdown, lets the driver grab or confirm
 * it, then opens the trip screen that matches the order type. onCreate sets up the map, requests
 * the order detail and starts a countdown whose ticks relabel the confirm button and whose zero
 * tick closes the screen. callOrderDetail fills the markers, route lines and text fields from the
 * server response, while showGetOrder sends the grab request and routes by orderType. The map view
 * needs the resume, pause and destroy calls forwarded to it, and the timer is cancelled on
 * destroy.
 */
package com.example.flyhorse.ui.main

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import cn.sinata.xldutils.activitys.DialogActivity
import cn.sinata.xldutils.utils.Toast
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.doubleTwo
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.sysErr
import cn.sinata.xldutils.utils.visible

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.example.flyhorse.R
import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.base.gaode.AMapKit
import com.example.flyhorse.bean.OrderBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.createView
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.netUtls.timeOver
import com.example.flyhorse.ui.UiUtil
import com.example.flyhorse.ui.main.small_cargo.SmallCargoActivity
import com.example.flyhorse.ui.to_city.TripCityActivity
import com.google.gson.Gson

import kotlinx.android.synthetic.main.item_get_order.*
import kotlinx.android.synthetic.main.item_map_market.view.*

import org.jetbrains.anko.startActivity

class GetOrderFragment : DialogActivity() {
    lateinit var aMap: AMap
    val orderId: String? by lazy { intent?.getStringExtra("orderId") }
    val orderType: String? by lazy { intent?.getStringExtra("orderType") }
    /**
     * Falls back to -1 when the extra is absent, so this is null only when there is no intent.
     */
    val timeDown: Int? by lazy { intent?.getIntExtra("time", -1) }
    /**
     * Decides what the confirm button does: 1 grabs the order and 2 only confirms it.
     */
    val type: Int? by lazy { intent?.getIntExtra("type", -1) }
    lateinit var time: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        aMap = AMapKit.initMap(savedInstanceState, map_view)
        callOrderDetail()
        var strBtn = "抢单"
        // Type 2 labels the button "确定" instead of "抢单"; the label is fixed here and reused on
        // every tick.
        if (type != null && type == 2) {
            strBtn = "确定"
        }
        // The extra holds seconds and is turned into milliseconds, so 30 gives 30000. The !!
        // throws if there is no intent.
        time = timeOver(timeDown!!.toLong() * 1000) {
            if (it == 0) {
                finish()
            } else {
                // Each tick writes the label plus the value passed in, such as "抢单12S".
                tv_sure.text = strBtn + it.toString() + "S"
            }
        }
        tv_close.clickDelay {
            finish()
        }
        tv_sure.clickDelay {
            // Type 1 grabs, and type 2 closes this screen and opens TripActivity. Any other type,
            // including the -1 default, makes the click do nothing.
            if (type == null || type != 1) {
                if (type != null && type == 2) {  //点击确定
                    onBackPressed()
                    startActivity<TripActivity>(
                        "orderId" to orderId,
                        "orderType" to orderType
                    )
                }
            } else {
                showGetOrder()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map_view.onDestroy()
        // The timer is lateinit and assigned in onCreate, so this call depends on onCreate having
        // run first.
        time.cancel()
    }

    override fun setContentLayout(): Int {
        return R.layout.item_get_order
    }

    private fun callOrderDetail() {
        val params = getMapByAny()
        params["orderId"] = orderId
        params["orderType"] = orderType
        // The app's stored location is sent with the request and is also the origin of the
        // distance-to-pickup route below.
        params["lat"] = MyApplication.location.latitude
        params["lon"] = MyApplication.location.longitude
        callNet(this, Api.queryPushOrder, params, {
            val bean = Gson().fromJson<OrderBean>(it, OrderBean::class.java)
            val data = bean.data
            sysErr(data)
            val startView = createView(R.layout.item_map_market, this)
            val endView = createView(R.layout.item_map_market, this)
            startView.iv_img.setImageResource(R.mipmap.starting_point)
            endView.iv_img.setImageResource(R.mipmap.end_point)
            AMapKit.addMarker(aMap, data.startLat, data.startLon, startView, "")
            AMapKit.addMarker(aMap, data.endLat, data.endLon, endView, "")
            tv_time.text = data.travelTime
            // Throws if the orderType extra is missing.
            tv_car_type.text = UiUtil.getNameByType(orderType!!) + "订单"
            // The remark row is hidden when the remark is null or empty and filled otherwise.
            tv_remark.visibility = if (data.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!data.remark.isNullOrEmpty()) {
                tv_remark.text = data.remark
            }
            // Type 1 orders hide the tip row.
            if (orderType == "1") {  //无小费
                tv_money.gone()
            }

            // Types 4 and 5 replace the tip and remark with the sender's name and phone, the cargo
            // count and an urgent fee. A cargoType of "1" is shown as ordinary items and any other
            // value as valuables.
            if (orderType == "5" || orderType == "4") {
                tv_money.gone()
                tv_remark.gone()
                tv_name.visible()
                tv_cargo_num.visible()
                tv_cargo_money.visible()
                tv_name.text = data.nickName + "-" + data.phone
                var typeName = if (data.cargoType == "1") "普通小件X" else "贵重物品X"
                tv_cargo_num.text = typeName + data.peopleNumber
                // The fee is shown with two decimals and its row is hidden when the fee is null or
                // not positive.
                if (data.tipMoney != null && data.tipMoney > 0) {
                    tv_cargo_money.text = data.tipMoney.doubleTwo() + "元加急费"
                } else {
                    tv_cargo_money.gone()
                }
            }
            tv_start.text = data.startAddress
            tv_end.text = data.endAddress
            // Set for every type, even where the row was hidden above.
            tv_money.text = data.tipMoney.toString() + "元小费"
            tv_reassign.text = data.type
            AMapKit.drawLineAndMove(
                this,
                aMap,
                LatLng(data.startLat, data.startLon),
                LatLng(data.endLat, data.endLon),
                100
            )

            // Route from pickup to drop-off fills the total distance and feeds the spoken
            // new-order announcement.
            AMapKit.initRouteLine(
                this,
                LatLng(data.startLat, data.startLon),
                LatLng(data.endLat, data.endLon)
            ) { latLngs, lineTance, lineTime ->
                tv_tance.text = "全程约" + AMapKit.getTance(lineTance)
                MyApplication.tTsManager.setVideoText("收到新的" + UiUtil.getNameByType(orderType!!) + "订单，从" + data.startAddress + "出发，全程约" + AMapKit.getTance(lineTance))
            }
            // Route from the current location to the pickup gives the "距您约" distance shown in the
            // title.
            AMapKit.initRouteLine(
                this,
                LatLng(MyApplication.location.latitude, MyApplication.location.longitude),
                LatLng(data.startLat, data.startLon)
            ) { latLngs, lineTance, lineTime ->
                tv_title.text = "距您约" + AMapKit.getTance(lineTance)
            }
        })
    }

    /**
     * 抢单
     */
    fun showGetOrder() {
        val params = getMapByAny()
        params["orderId"] = orderId
        params["orderType"] = orderType

        callNet(this, Api.grabOrder, params, {
            Toast.create(this).show("抢单成功")
            // Closes this screen before the matching trip screen is launched.
            onBackPressed()
            // Types "1" and "2" open TripActivity, "3" opens TripCityActivity, and "4" or "5" open
            // SmallCargoActivity. Any other value only shows the toast and closes.
            when (orderType) {
                "1" -> {
                    startActivity<TripActivity>(
                        "orderId" to orderId,
                        "orderType" to orderType
                    )
                }
                "2" -> {
                    startActivity<TripActivity>(
                        "orderId" to orderId,
                        "orderType" to orderType
                    )
                }
                "3" -> {
                    startActivity<TripCityActivity>(
                        "orderId" to orderId,
                        "orderType" to orderType
                    )
                }
                "4", "5" -> {
                    startActivity<SmallCargoActivity>(
                        "orderId" to orderId,
                        "orderType" to orderType
                    )
                }
            }
        })


    }


    /**
     * Empty because all setup happens in onCreate.
     */
    override fun initView() {

    }
}
