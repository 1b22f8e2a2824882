/*
 * Runs a trip screen for a group of orders. It loads the orders from the server, picks one as
 * current, draws its markers and route on an AMap view, and moves that order's state forward when
 * the slide button is swiped. callOrder fills tripItemAdapter and calls changeCurrentOrder, which
 * rebuilds the markers through showStatueMapUI and records the current order id. Location fixes
 * and button taps then read currentOrderBean to route, navigate or move the camera. Each state
 * change goes through callStatue and then reloads the list. When every order has reached state 6
 * or higher, allOver replaces the map with a money summary, and status pushes or polls with status
 * 10 or 12 remove an order from the list.
 */
package com.example.flyhorse.ui.to_city

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.doubleTwo
import cn.sinata.xldutils.utils.getContent
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.setColorBuild
import cn.sinata.xldutils.utils.visible

import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Poi
import com.amap.api.maps.model.Polyline
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.amap.api.navi.AmapPageType
import com.amap.api.services.core.LatLonPoint
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.base.gaode.AMapKit
import com.example.flyhorse.bean.OrderCityBean
import com.example.flyhorse.bean.OrderSimpleData
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.createView
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.ui.adapter.CityOverMoneyAdapter
import com.example.flyhorse.ui.adapter.TripItemAdapter
import com.example.flyhorse.utils.DateUtil
import com.example.flyhorse.utils.MyUtils
import com.google.gson.Gson
import com.trello.rxlifecycle3.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Comparator
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_trip_city.*
import kotlinx.android.synthetic.main.item_map_market.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Most handlers here first check that currentOrderBean or orderBean is initialized, because both
 * are set only when an order query returns.
 */
class TripCityActivity : MyBaseActivity() {
    /**
     * Read from the intent on first use. It is sent unchanged with every status, state and query
     * request.
     */
    val orderType by lazy { intent.getStringExtra("orderType") }
    /**
     * Starts as the intent's id, then setCurrentApplication replaces it with the current order's
     * id, so later requests target whichever order is current.
     */
    var orderId = ""
    val tripItemAdapter by lazy { TripItemAdapter() }
    val overAdapter by lazy { CityOverMoneyAdapter() }
    /**
     * Pick-up markers, one for each order, matched to orders by getMakeById.
     */
    var makeMarkerList: MutableList<Marker> = mutableListOf()
    /**
     * After getAllMark builds the markers, this is the same list object as makeMarkerList, so
     * clearing one clears the other.
     */
    var startMarkerList: MutableList<Marker> = mutableListOf()
    var endMarkerList: MutableList<Marker> = mutableListOf()
    lateinit var aMap: AMap
    var handler: Handler? = null
    /**
     * Made once by getAllMark at the app's last known location. The location listener then moves
     * it, and its icon shows the distance, time or wait text for the current state.
     */
    var carMarker: Marker? = null
    /**
     * The running wait-timer subscription. refreshTime replaces it and closeTimeStart disposes it.
     */
    private var timeDisposable: Disposable? = null
    /**
     * The one route line on the map. addline removes the old line before it draws a new one.
     */
    var markerLine: Polyline? = null
    override fun setContentView() {
        setContentView(R.layout.activity_trip_city)
    }

    /**
     * orderId must be read before callOrder because the query sends it. The adapter must be
     * attached before the response fills it.
     */
    override fun initView() {
        setTitleText("已完成")
        tv_Right.text = "申请改派"
        orderId = intent.getStringExtra("orderId")
        recycler_view_order_list.layoutManager = LinearLayoutManager(this)
        recycler_view_order_list.adapter = tripItemAdapter
        callOrder()
        initMineLocation()
        onclick()
        addSockectCancel()
        MyApplication.getInstance()!!.initUpPoint()
    }

    /**
     * Runs one status query right away, then registers qeeOrderView so pushed status updates also
     * reach this screen.
     */
    private fun addSockectCancel() {
        checkOrderStatue()
        MyApplication.addOrderView(qeeOrderView)
    }

    /**
     * Listener registered with MyApplication. removeItem posts its own work to the main looper, so
     * the adapter is only changed there.
     */
    var qeeOrderView: MyApplication.OrderStatueView = object : MyApplication.OrderStatueView {
        override fun orderInfo(data: OrderSimpleData?) {
            data?.let {
                if (it.status == 10 || it.status == 12) {
                    removeItem(it.orderId.toString())
                    Handler(Looper.getMainLooper()).post(QeeOrderViewCancelNotice)
                }
            }
        }
    }

    /**
     * Removes the first order with a matching id, then stops. If the rest are all at state 6 or
     * higher it shows the summary, otherwise it reloads. Stopping right after removeAt avoids
     * reading indices that have shifted.
     */
    private fun removeItem(orderId: String) {
        Handler(Looper.getMainLooper()).post {
            for (i in tripItemAdapter.data.indices) {
                if (orderId == tripItemAdapter.data[i].orderId.toString()) {
                    tripItemAdapter.data.removeAt(i)
                    tripItemAdapter.notifyDataSetChanged()
                    if (isOver) {
                        allOver()
                    } else {
                        callOrder()
                    }
                    break
                }
            }
        }
    }

    // Queries the order state; repeats every 3 s only while a handler is set.
    fun checkOrderStatue() {
        val map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        // The false argument is passed before the API path. Status 10 or 12 in the reply triggers
        // the same removal as a pushed update.
        callNet(activity = this, false, Api.orderStateSocket, map) {
            val data = Gson().fromJson(it, OrderSimpleData::class.java)

            if (data != null && (data.status == 10 || data.status == 12)) {
                removeItem(data.orderId.toString())
                Handler(Looper.getMainLooper()).post(CheckOrderStatueCancelNotice)
            }
        }

        handler?.postDelayed({ checkOrderStatue() }, 3000)
    }

    /**
     * Unregisters the listener before leaving. finish and onDestroy do the same.
     */
    override fun onBackPressed() {
        MyApplication.removeOrderView(qeeOrderView)
        super.onBackPressed()
    }

    /**
     * Also posts BaseEvent(11020) on the EventBus before the activity closes.
     */
    override fun finish() {
        MyApplication.removeOrderView(qeeOrderView)
        EventBus.getDefault().post(BaseEvent(11020))
        super.finish()
    }

    private fun onclick() {
        tv_Right.clickDelay {
            startActivity<SelectPeopleActivity>("orderId" to orderId, "orderType" to orderType)
        }

        // Toggles the adapter's isShowAll flag and flips the arrow icon with rotationX. It does
        // nothing while the list is empty.
        iv_change_list.clickDelay {
            if (tripItemAdapter.data.size > 0) {
                tripItemAdapter.isShowAll = !tripItemAdapter.isShowAll
                tripItemAdapter.notifyDataSetChanged()
                if (tripItemAdapter.isShowAll) {
                    iv_change_list.rotationX = 180F
                } else {
                    iv_change_list.rotationX = 0F
                }
            }
        }

        // Frames the camera by state. States 2 and 3 show the pick-up point and the car, state 4
        // shows only the car, and states 5 and 6 show the car and the destination.
        iv_move.setOnClickListener {
            if (!::currentOrderBean.isInitialized) return@setOnClickListener
            when (currentOrderBean.orderState) {
                2, 3 -> {
                    AMapKit.moveCamera(
                        aMap,
                        getMakeById(makeMarkerList, currentOrderBean.orderId.toString())?.position!!,
                        carMarker?.position!!
                    )
                }
                4 -> {
                    AMapKit.moveCamera(aMap, carMarker?.position!!)
                }

                5, 6 -> {
                    AMapKit.moveCamera(
                        aMap,
                        carMarker?.position!!,
                        getMakeById(endMarkerList, currentOrderBean.orderId.toString())?.position!!
                    )
                }
            }
        }
        // Dials the emergencyCall number from the last order query.
        iv_police.clickDelay {
            if (!::orderBean.isInitialized) return@clickDelay
            MyUtils.getInstans().CallPhone(this, orderBean.data.emergencyCall)
        }

        // Navigates from the car to the current order's pick-up point in states 2 and 3, or to its
        // destination in states 5 and 6. State 4 has no destination, so it only shows a toast.
        iv_to_gd.clickDelay {
            if (!::currentOrderBean.isInitialized) return@clickDelay
            when (currentOrderBean.orderState) {
                2, 3 -> {
                    startNavi(
                        carMarker?.position?.latitude!!,
                        carMarker?.position?.longitude!!,
                        getMakeById(makeMarkerList, currentOrderBean.orderId.toString())?.position?.latitude!!,
                        getMakeById(makeMarkerList, currentOrderBean.orderId.toString())?.position?.longitude!!
                    )

                }
                4 -> {
                    showToast("没有终点，无法导航")
                }

                5, 6 -> {
                    startNavi(
                        carMarker?.position?.latitude!!,
                        carMarker?.position?.longitude!!,
                        getMakeById(endMarkerList, currentOrderBean.orderId.toString())?.position?.latitude!!,
                        getMakeById(endMarkerList, currentOrderBean.orderId.toString())?.position?.longitude!!
                    )
                }
            }
        }
        // Each swipe sends the next state and reloads the list. State 4 first asks for the
        // passenger's 4-digit phone tail and sends it with state 5.
        slide_btn.setOnSwipeListener {
            if (!::currentOrderBean.isInitialized) return@setOnSwipeListener
            when (currentOrderBean.orderState) {
                2 -> {
                    callStatue(3) {
                        callOrder()
                    }
                }
                3 -> {
                    callStatue(4) {
                        callOrder()
                    }
                }
                4 -> {
                    showNumDialog {
                        callStatue(it, 5) {
                            callOrder()
                        }
                    }
                }
                5, 6 -> {
                    // Measures the driving distance from the car to the destination. Below 500, in
                    // the units the route callback reports, the trip ends at once. Otherwise the
                    // driver must confirm.
                    if (carMarker?.position != null) {
                        getTance(
                            carMarker?.position!!,
                            getMakeById(endMarkerList, currentOrderBean.orderId.toString())?.position!!
                        ) { tance ->
                            if (tance < 500) {
                                closeLine()
                                // After state 6, the wait timer stops, the next waiting order is
                                // moved up, and then the list is reloaded.
                                callStatue(6) {
                                    closeTimeStart()
                                    changeTopOrder { callOrder() }
                                }
                            } else {
                                DialogUtil.showSureDialog(
                                    this@TripCityActivity, "您未到达目的地，仍要继续结束行程？") {
                                    closeLine()
                                    // The state is checked again because the dialog can be
                                    // confirmed after a reload has changed the current order.
                                    if (currentOrderBean.orderState == 5) {
                                        callStatue(6) {
                                            closeTimeStart()
                                            changeTopOrder { callOrder() }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With no car position there is no distance to measure, so a new location
                        // request starts instead.
                        startLocation()
                        showToast("未获取到您的位置，正在重新获取")
                    }
                }
            }
        }
    }

    /**
     * Opens AMap's route page in navigation mode for driving. The start and end points have empty
     * names and no waypoint is passed.
     */
    fun startNavi(
        startLat: Double,
        startLon: Double,
        endLat: Double,
        endLon: Double
    ) {
        AmapNaviPage.getInstance().showRouteActivity(
            applicationContext,
            AmapNaviParams(
                Poi("", LatLng(startLat, startLon), ""),
                null,
                Poi("", LatLng(endLat, endLon), ""),
                AmapNaviType.DRIVER,
                AmapPageType.NAVI
            ), null
        )
    }

    /**
     * Shows the phone-tail dialog. function gets the typed text only when it is exactly 4
     * characters long, and the dialog is dismissed first.
     */
    fun showNumDialog(function: (String) -> Unit) {
        DialogUtil.getDialog(this, R.layout.dialog_input_num).run {
            val dialog = this
            DialogUtil.getView(this).run {
                val viewDialog = this
                findViewById<ImageView>(R.id.view_hint_close_car).clickDelay { dialog.dismiss() }
                // Consumes taps on the empty area so they do not reach the views below.
                findViewById<RelativeLayout>(R.id.rl_container_null).clickDelay { }
                findViewById<TextView>(R.id.tv_sure_car_num).clickDelay {
                    // Example: "12345" has length 5, so a toast is shown, the dialog stays open
                    // and function is not called.
                    if (findViewById<EditText>(R.id.et_login_phone).getContent().length != 4) {
                        Toast.makeText(this@TripCityActivity, "请输入4位手机尾号", Toast.LENGTH_SHORT).show()
                    } else {
                        dialog.dismiss()
                        viewDialog.findViewById<EditText>(R.id.et_login_phone).getContent()
                            .run { function(this) }
                    }
                }
            }
        }
    }

    /**
     * Returns true if any order in the last query is at state 4 or lower. Example: states [6, 5,
     * 3] give true because of the 3.
     */
    internal fun haveGoing(): Boolean {
        var hasGoing = false
        for (i in orderBean.data.orders) {
            if (i.orderState <= 4) {
                hasGoing = true
            }
        }
        return hasGoing
    }

    /**
     * Set by startTimeStart and cleared by closeTimeStart.
     */
    var isTimeStart: Boolean = false
    /**
     * An empty list means every order was removed, so it shows a toast and leaves. If every order
     * is at state 11, it also leaves. Otherwise it hides the map controls and shows the summary,
     * with serverMoney and each order's amounts.
     */
    internal fun allOver() {
        if (tripItemAdapter.data.size == 0) {
            Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show()
            onBackPressed()
        } else {
            if (isAllChange()) {
                onBackPressed()
            } else {
                tv_Right.gone()
                setTitleText("已完成")
                map_view.gone()
                slide_btn.gone()
                iv_move.gone()
                iv_to_gd.gone()
                cl_over_view.visible()
                recycler_view_money.layoutManager = LinearLayoutManager(this)
                recycler_view_money.adapter = overAdapter
                tv_money_pint.text = "${orderBean.data.serverMoney}元"
                overAdapter.data.clear()
                overAdapter.data.addAll(orderBean.data.orders)
                overAdapter.notifyDataSetChanged()
                tv_all_money_num.text = getAllByOrder()
            }
        }
    }

    /**
     * Also true for an empty list, but allOver checks the size before it calls this.
     */
    private fun isAllChange(): Boolean {
        var r = true
        tripItemAdapter.data.forEach {
            if (it.orderState != 11) {
                r = false
            }
        }
        return r
    }

    /**
     * Example: payMoney values 12.5 and 30 add up to 42.5, which doubleTwo then formats for
     * tv_all_money_num.
     */
    private fun getAllByOrder(): String {
        var all = 0.0
        tripItemAdapter.data.forEach {
            all += it.payMoney
        }
        return all.doubleTwo()
    }

    /**
     * Compares each marker's attached object, as text, with the order id. getAllMark passes the
     * order id as the last addMarker argument for both pick-up and end markers. Returns the first
     * match, or null.
     */
    private fun getMakeById(data: MutableList<Marker>, orderId: String): Marker? {
        data.forEach {
            if (it.getObject().toString() == orderId) {
                return it
            }
        }
        return null
    }

    /**
     * True when no order is below state 6, which includes an empty list. Example: states [6, 7]
     * give true, while [6, 5] give false.
     */
    internal val isOver: Boolean
        get() {
            var isOver = true
            tripItemAdapter.data.forEach {
                if (it.orderState < 6) {
                    isOver = false
                }
            }
            return isOver
        }

    /**
     * Sends the new state with the app's stored latitude and longitude. click is passed as
     * callNet's result callback, and callers use it to reload.
     */
    internal fun callStatue(orderState: Int, click: () -> Unit) {
        val map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["state"] = orderState
        map["lat"] = MyApplication.getLocation().latitude
        map["lon"] = MyApplication.getLocation().longitude
        callNet(
            activity = this,
            Api.process, map
        ) {
            click()
        }
    }


    /**
     * Same as the public overload, plus the phone tail from showNumDialog. Only the state 5 swipe
     * uses it.
     */
    private fun callStatue(phone: String, orderState: Int, click: () -> Unit) {
        val map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["state"] = orderState
        map["phone"] = phone
        map["lat"] = MyApplication.getLocation().latitude
        map["lon"] = MyApplication.getLocation().longitude
        callNet(
            activity = this,
            Api.process, map
        ) {
            click()
        }
    }

    /**
     * Each fix is saved in MyApplication and moves the car marker. Because isMove is false, the
     * route and label refresh while the camera stays where the user left it.
     */
    private fun initMineLocation() {
        AMapKit.initLocation(this, AMapLocationListener { location ->
            location?.let {
                MyApplication.setAMapLocation(it)
                carMarker?.position = LatLng(it.latitude, it.longitude)
            }
            // Each location fix redraws the route for the current state without moving the camera,
            // once the order query has set the current order.
            if (!::currentOrderBean.isInitialized) return@AMapLocationListener
            when (currentOrderBean.orderState) {
                2, 3 -> changeCarThree(isMove = false)
                5, 6 -> changeCarFive(isMove = false)
            }
        })
    }

    lateinit var currentOrderBean: OrderCityBean.CityDataBean
    /**
     * Routes from the car to the current order's pick-up point. The pick-up points of the other
     * orders are passed as the fourth argument, and the car label shows the distance to the
     * pick-up point.
     */
    private fun changeCarThree(isMove: Boolean) {
        if (makeMarkerList.isNotEmpty() && carMarker != null) {
            AMapKit.initRouteLine(
                this,
                carMarker!!.position,
                getMakeById(makeMarkerList, currentOrderBean.orderId.toString())!!.position,
                getAllMarkPointStartByCurrent()
            ) { line, distance, _ ->
                setCarMarkerText("距预约点" + AMapKit.getTance(distance))
                addline(line)
                if (isMove) {
                    AMapKit.moveCamera(
                        aMap,
                        getMakeById(makeMarkerList, currentOrderBean.orderId.toString())!!.position,
                        carMarker!!.position
                    )
                }
            }
        }
    }

    /**
     * Leaves out the current order by comparing each order with currentOrderBean using !=.
     */
    private fun getAllMarkPointStartByCurrent(): List<LatLonPoint> {
        val list = mutableListOf<LatLonPoint>()
        tripItemAdapter.data.forEach {
            if (it != currentOrderBean) {
                list.add(LatLonPoint(it.startLat, it.startLon))
            }
        }
        return list
    }

    fun setCarMarkerText(text: String) {
        creatCarView(text).run {
            carMarker!!.setIcon(AMapKit.getIcon(this))
        }
    }

    /**
     * The car label shows the remaining distance and time.toInt() minutes, so 12.7 shows as 12.
     * With isMove true, the camera frames the car and the destination.
     */
    private fun changeCarFive(isMove: Boolean) {
        if (carMarker != null && endMarkerList.isNotEmpty()) {
            AMapKit.initRouteLine(
                this,
                carMarker!!.position,
                getMakeById(endMarkerList, currentOrderBean.orderId.toString())!!.position
            ) { line, distance, time ->
                addline(line)
                creatCarView("剩余${AMapKit.getTance(distance)}\n预计还需${time.toInt()}分钟").run {
                    carMarker!!.setIcon(AMapKit.getIcon(this))
                }
                if (isMove) {
                    AMapKit.moveCamera(
                        aMap,
                        carMarker!!.position,
                        getMakeById(
                            endMarkerList,
                            currentOrderBean.orderId.toString()
                        )!!.position
                    )
                }
            }
        }
    }

    /**
     * Refills the list from the server. getstartPosition returns -1 only when there are no orders,
     * and in that case the screen closes with a toast.
     */
    fun callOrder() {
        val map = getMapByAny()
        map["orderId"] = orderId
        callNet(activity = this,
            Api.queryCityOrderInfo, map) {
            orderBean = gson.fromJson(it, OrderCityBean::class.java)
            tv_line.text = orderBean.data.line
            tv_people_num.text = "${orderBean.data.peopleNumber}人"
            tripItemAdapter.data.clear()
            tripItemAdapter.data.addAll(orderBean.data.orders)
            tripItemAdapter.notifyDataSetChanged()
            val i = getstartPosition(6)
            if (i == -1) {
                onBackPressed()
                Toast.makeText(this, "暂无订单", Toast.LENGTH_SHORT).show()
            } else {
                // The current order is chosen and drawn before the isOver check, so allOver can
                // still read orderBean and the adapter data.
                changeCurrentOrder(i)
                if (isOver) {
                    allOver()
                }
            }
        }
    }

    /**
     * Returns the index of the first order below statue. If there is none, it returns the last
     * index. Example: states [6, 6, 3, 5] with statue 6 give 2, and states [6, 7] give 1.
     */
    private fun getstartPosition(statue: Int): Int {
        tripItemAdapter.data.forEachIndexed { index, cityDataBean ->
            if (cityDataBean.orderState < statue) {
                return index
            }
        }
        return tripItemAdapter.data.size - 1
    }

    var currentPositionOrder = 0
    private fun showUi(orderBean: OrderCityBean.CityDataBean?) {
        orderBean?.let {
            showStatueMapUI(it)
        }
    }

    /**
     * Builds one pick-up marker and one end marker for each order, labelled 1, 2, 3 and so on from
     * the list size at that moment. Because clearAllMarker empties the lists first,
     * changeCurrentOrder always takes the build branch. The car marker and route line are hidden
     * at the end, and showStatueMapUI shows the ones each state needs.
     */
    private fun getAllMark() {
        if (makeMarkerList.isEmpty()) {
            tripItemAdapter.data.forEach {
                createView(
                    R.layout.item_map_market_make, this
                ).run {
                    this.iv_img.setImageResource(R.mipmap.trip_yuyue)
                    this.tv_hint.text = "预约点" + (makeMarkerList.size + 1)
                    AMapKit.addMarker(aMap, it.startLat, it.startLon, this, it.orderId.toString())
                        .run {
                            isVisible = true
                            makeMarkerList.add(this)
                        }
                }

                createView(
                    R.layout.item_map_market, this
                ).run {
                    this.iv_img.setImageResource(R.mipmap.end_point)
                    this.tv_hint.text = "终点" + (endMarkerList.size + 1)
                    this.tv_hint.visible()
                    AMapKit.addMarker(aMap, it.endLat, it.endLon, this, it.orderId.toString())
                        .run {
                            isVisible = true
                            endMarkerList.add(this)
                        }
                }
            }
            // The start markers share the same list instance as the pick-up markers.
            startMarkerList = makeMarkerList
        } else {
            for (i in 0 until makeMarkerList.size) {
                makeMarkerList[i].isVisible = false
            }
            for (i in 0 until startMarkerList.size) {
                makeMarkerList[i].isVisible = true
            }
            for (i in 0 until endMarkerList.size) {
                makeMarkerList[i].isVisible = true
            }
        }

        if (carMarker == null) {
            creatCarView("").run {
                AMapKit.addMarker(
                    aMap,
                    MyApplication.getLocation()?.latitude!!,
                    MyApplication.getLocation()?.longitude!!,
                    this,
                    ""
                ).run { carMarker = this }
            }
        }
        carMarker!!.isVisible = false
        markerLine?.isVisible = false
    }


    fun setMakeMarkerText(text: String, marker: Marker) {
        createMarkView(text).run {
            marker.setIcon(AMapKit.getIcon(this))
        }
    }

    /**
     * The car icon with a text label. The label is shown even when the text is empty.
     */
    fun creatCarView(content: String): View {
        return createView(R.layout.item_map_market, this).apply {
            this.iv_img.setImageResource(R.mipmap.car_trip)
            this.tv_hint.visible()
            this.tv_hint.text = content
        }
    }

    fun createMarkView(content: String): View {
        return createView(R.layout.item_map_market_make, this).apply {
            this.iv_img.setImageResource(R.mipmap.trip_yuyue)
            this.tv_hint.text = content
        }
    }

    /**
     * Colors the text from index 4 to the end. The "您已等待" prefix is 4 characters long, so only the
     * elapsed-time part is colored.
     */
    fun creatCarViewHint(content: String): View {
        return createView(R.layout.item_map_market, this).apply {
            this.iv_img.setImageResource(R.mipmap.car_trip)
            this.tv_hint.visible()
            this.tv_hint.setColorBuild(this@TripCityActivity, content, R.color.main_yellow, 4, content.length)
        }
    }

    lateinit var orderBean: OrderCityBean

    /**
     * statue is the 1-based position shown in titles: current position 0 gives "1". The
     * change-assignment button appears in states 2 and 3 only when reassign is 1.
     */
    internal fun showStatueMapUI(cityBean: OrderCityBean.CityDataBean) {
        getAllMark()
        val statue = "${currentPositionOrder + 1}"
        when (cityBean.orderState) {
            2, 3 -> {
                if (cityBean.reassign == 1) {
                    tv_Right.visible()
                }
                iv_to_gd.visible()
                allMarkVisible()
                carMarker?.isVisible = true
                changeCarThree(true)
                closeTimeStart()
                if (cityBean.orderState == 2) {
                    slide_btn.changeButtonText("出发前往预约点$statue")
                    setTitleText("准备出发")
                } else {
                    slide_btn.changeButtonText("到达预约地点$statue")
                    setTitleText("去接客户")
                }
            }
            4 -> {
                iv_to_gd.gone()
                closeLine()
                carMarker?.isVisible = true
                // Wait seconds are the current time minus waitTime, parsed with the given pattern,
                // divided by 1000. Example: 90000 ms elapsed gives 90.
                startTimeStart(((System.currentTimeMillis() - DateUtil.dateToStamp("yyyy-MM-dd HH:mm:ss", cityBean.waitTime)) / 1000).toInt())
                AMapKit.moveCamera(aMap, carMarker!!.position)
                setTitleText("等待客户")
                slide_btn.changeButtonText("乘客${statue}已上车")
            }
            5, 6 -> {
                closeTimeStart()
                iv_to_gd.visible()
                allStartVisible()
                allEndVisible()
                carMarker?.isVisible = true
                changeCarFive(true)
                setTitleText("服务中")
                slide_btn.changeButtonText("送达乘客$statue")
            }

        }
    }


    private fun allMarkVisible() {
        makeMarkerList.forEach {
            it.isVisible = true
        }
    }

    private fun allStartVisible() {
        startMarkerList.forEach {
            it.isVisible = true
        }
    }

    private fun allEndVisible() {
        endMarkerList.forEach {
            it.isVisible = true
        }
    }

    /**
     * Example: waitTime 90 shows 90 on the first tick, about 1 s after the start, and 91 on the
     * next tick.
     */
    private fun startTimeStart(waitTime: Int) {
        // Guards against a second timer. The flag is set here and closeTimeStart clears it.
        if (!isTimeStart) {
            isTimeStart = true
            refreshTime(waitTime) {

                creatCarViewHint("您已等待" + AMapKit.getTimeType(it)).run {
                    carMarker!!.setIcon(AMapKit.getIcon(this@run))
                }
            }
        }
    }

    /**
     * Disposes any previous interval first so ticks never come from two timers. It ticks once a
     * second on the main thread and stops on DESTROY. Tick n, counted from 0, reports n +
     * waitTime.
     */
    private fun refreshTime(waitTime: Int, click: (Int) -> Unit) {
        timeDisposable?.let {
            if (!it.isDisposed) {
                timeDisposable!!.dispose()
            }
        }
        timeDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .take(100000000L)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                click(it.toInt() + waitTime)
            }

    }

    /**
     * Clearing the flag lets the next state 4 display start a fresh timer.
     */
    private fun closeTimeStart() {
        timeDisposable?.dispose()
        isTimeStart = false
    }

    /**
     * Removes pending handler callbacks, unregisters the listener and stops the wait timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        MyApplication.removeOrderView(qeeOrderView)
        closeTimeStart()
    }

    class MyComparator : Comparator<OrderCityBean.CityDataBean> {
        override fun compare(o1: OrderCityBean.CityDataBean?, o2: OrderCityBean.CityDataBean?): Int {
            return if (o1?.orderState!! > o2?.orderState!!) {
                -1
            } else {
                1
            }
        }

    }

    /**
     * Removes the old line first, so each route callback leaves exactly one line on the map.
     */
    private fun addline(allLine: List<LatLng>) {
        closeLine()
        markerLine = AMapKit.drawLine(this, aMap, allLine)
    }

    /**
     * Removes the line from the map, but markerLine still holds a reference to it.
     */
    fun closeLine() {
        markerLine?.let { it.remove() }
    }

    /**
     * Plans a route only to read its distance. The route line and time are ignored.
     */
    fun getTance(startLatLng: LatLng, endLatLng: LatLng, onclick: (Float) -> Unit) {
        AMapKit.initRouteLine(this, startLatLng, endLatLng) { _, distance, _ ->
            onclick(distance)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map is initialized from the saved state after the base onCreate has run.
        aMap = AMapKit.initMap(savedInstanceState, map_view)
    }


    /**
     * Code 10004 reloads the orders and 11021 closes the screen. Code 11024 makes the order at
     * index event.type current, unless it is already current.
     */
    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        when (event!!.code) {
            10004 -> {
                callOrder()
            }

            11021 -> finish()
            11024 -> {
                if (tripItemAdapter.data[event.type] != currentOrderBean) {
                    changeCurrentOrder(event.type)
                }
            }
        }

    }

    /**
     * Finds the last order at state 4 or lower, asks the server to move it up in the sort order,
     * then moves it in the local list to the first index below state 6. Example: states [6, 3, 2]
     * choose index 2. After the removal, [6, 3] gives insert index 1, so the result is [6, 2, 3]
     * and the moved order becomes current. The local orderId shadows the field.
     */
    fun changeTopOrder(then: () -> Unit = {}) {
        var currentOrderTopPosition = -1
        var order: OrderCityBean.CityDataBean? = null
        var orderId = ""
        for (i in 0 until orderBean.data.orders.size) {
            if (orderBean.data.orders[i].orderState <= 4) {
                currentOrderTopPosition = i
                order = orderBean.data.orders[i]
                orderId = order!!.orderId.toString()
            }
        }
        // No order at state 4 or below leaves orderId empty, and then no sort request is sent.
        // [then] runs after the sort, so a reload cannot cross it.
        if (orderId.length > 0) {
            callChangeLocation(orderId) {
                tripItemAdapter.data.removeAt(currentOrderTopPosition)
                tripItemAdapter.data.add(getstartPosition(6), order!!)
                changeCurrentOrder(getstartPosition(6))
                tripItemAdapter.notifyDataSetChanged()
                // Announces the next passenger's nickname through the app's speech manager.
                MyApplication.getTTsManager().setVideoText("去接下一位乘客" + order!!.nickName)
                then()
            }
        } else then()
    }

    /**
     * Order matters here. The current order is set before the markers are rebuilt and drawn, and
     * setCurrentApplication then points orderId and MyApplication at this order for all later
     * requests.
     */
    fun changeCurrentOrder(position: Int) {
        currentOrderBean = tripItemAdapter.data[position]
        currentPositionOrder = position
        clearAllMarker()
        showStatueMapUI(currentOrderBean)
        setCurrentApplication()
    }

    private fun setCurrentApplication() {
        MyApplication.setCurrentOrderId(currentOrderBean.orderId.toString())
        MyApplication.setCurrentOrderType(orderType)
        orderId = currentOrderBean.orderId.toString()
    }

    /**
     * Removes pick-up and end markers from the map and empties both lists. The car marker and
     * route line are left as they are.
     */
    private fun clearAllMarker() {
        for (marker in makeMarkerList) {
            marker.remove()
        }
        for (marker in endMarkerList) {
            marker.remove()
        }

        makeMarkerList.clear()
        endMarkerList.clear()

    }

    /**
     * Sends the order id to the server's sort endpoint. function runs from callNet's callback, and
     * changeTopOrder uses it to reorder the list locally.
     */
    private fun callChangeLocation(orderId: String, function: () -> Unit) {
        val map = getMapByAny()
        map["orderId"] = orderId
        callNet(
            activity = this,
            Api.setOrderCrossCitySort, map
        ) {
            function()
        }
    }

    override fun setOnclick() {}
}
