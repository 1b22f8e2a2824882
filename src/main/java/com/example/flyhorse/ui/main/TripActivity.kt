/*
 * Runs the trip screen for one order: it loads the order given by the intent's orderId and
 * orderType, then redraws markers, route, title and slide-button text by orderState (2–3 heading
 * to pickup, 4 waiting, 5–6 in service). A repeating 3-second status poll closes the screen once
 * the order reports cancelFlag 1. Each location fix moves the car marker and redraws the route,
 * and buttons navigate, call or advance the state. Status changes go to Api.process through
 * callStatue with the last stored location. The map is created in onCreate and every marker and
 * camera call needs it.
 */
package com.example.flyhorse.ui.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.sinata.xldutils.utils.clickDelay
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
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.base.gaode.AMapKit
import com.example.flyhorse.bean.OrderBean
import com.example.flyhorse.bean.OrderStateSocketEntity
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.createView
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.utils.DateUtil
import com.example.flyhorse.utils.MyUtils
import com.trello.rxlifecycle3.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_trip.*

import org.greenrobot.eventbus.EventBus

class TripActivity : MyBaseActivity() {

    /**
     * Read lazily from the launching intent; sent with every request this screen makes.
     */
    val orderType by lazy {
        intent.getStringExtra("orderType")
    }
    val orderId by lazy {
        intent.getStringExtra("orderId")
    }
    /**
     * Assigned in onCreate from map_view; marker, line and camera code all require it.
     */
    lateinit var aMap: AMap
    /**
     * Set by startTimeStart so the waiting timer starts only once.
     */
    var isTimeStart = false
    /**
     * Pickup marker, created once by getAllMark at the order's start coordinates and shown in
     * states 2 and 3.
     */
    var makeMarker: Marker? = null
    var startMarker: Marker? = null
    var endMarker: Marker? = null
    /**
     * Follows each location fix; its icon is replaced with a view showing distance, time or waited
     * time.
     */
    var carMarker: Marker? = null
    var markerLine: Polyline? = null
    lateinit var orderBean: OrderBean
    /**
     * Drives the repeating status poll on the main thread; onDestroy clears its callbacks.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Registered in addSockectCancel and removed in onDestroy with the same instance.
     */
    private val cancelListener = OrderStatueCancelListener(this)
    override fun setContentView() {
        setContentView(R.layout.activity_trip)
    }

    override fun initView() {
        setTitleText("准备出发-去接客户-等待客户-服务中")
        tv_Right.text = "申请改派"
        // Starts the order load, location updates, click handlers and status polling; callOrder's
        // result later fills in orderBean.
        callOrder()
        initMineLocation()
        onclick()
        addSockectCancel()
        MyApplication.getInstance()!!.initUpPoint()
    }

    private fun addSockectCancel() {
        // Runs one status check at once; each check schedules the next.
        checkOrderStatue()
        MyApplication.addOrderView(cancelListener)
    }

    fun checkOrderStatue() {
        val params = getMapByAny()
        params["orderId"] = orderId
        params["orderType"] = orderType
        // Finishes only when orderState is not -1 and cancelFlag is 1; an empty result just waits
        // for the next run.
        callNet(this, false, Api.orderStateSocket, params) { result ->
            if (result.isEmpty()) return@callNet
            try {
                val bean = gson.fromJson<OrderStateSocketEntity>(result, OrderStateSocketEntity::class.java)
                if (bean.data.orderState != -1 && bean.data.cancelFlag == 1) {
                    finish()
                }
            } catch (e: Exception) {
                // an unreadable status response is skipped until the next poll
            }
        }
        // Rescheduled whatever the response, so checks repeat every 3000 ms until onDestroy
        // removes the handler's callbacks.
        handler?.postDelayed({ checkOrderStatue() }, 3000)
    }

    override fun finish() {
        // Every exit, including the cancel, event and completed-payment paths, posts event 11020
        // first.
        EventBus.getDefault().post(BaseEvent(11020))
        super.finish()
    }

    private fun onclick() {
        tv_Right.clickDelay(QueryReassignMoneyAction(this))
        iv_move.setOnClickListener {
            // Every handler here returns early until callOrder has filled orderBean.
            if (!::orderBean.isInitialized) return@setOnClickListener
            // Frames the camera on pickup and car for states 2–3, on the car alone for 4, and on
            // car and destination for 5–6.
            when (orderBean.data.orderState) {
                2, 3 -> {
                    AMapKit.moveCamera(aMap, makeMarker!!.position, carMarker!!.position)
                }
                4 -> AMapKit.moveCamera(aMap, carMarker!!.position)
                5, 6 -> {
                    AMapKit.moveCamera(aMap, carMarker!!.position, endMarker!!.position)
                }
            }
        }
        iv_police.clickDelay {
            if (!::orderBean.isInitialized) return@clickDelay
            MyUtils.getInstans().CallPhone(this@TripActivity, orderBean.data.emergencyCall)
        }
        iv_to_gd.clickDelay {
            if (!::orderBean.isInitialized) return@clickDelay
            // Navigates from the car to the pickup point in states 2–3 or to the destination in
            // 5–6; state 4 only shows a toast.
            when (orderBean.data.orderState) {
                2, 3 -> {
                    startNavi(carMarker!!.position.latitude, carMarker!!.position.longitude,
                            makeMarker!!.position.latitude, makeMarker!!.position.longitude)
                }
                4 -> {
                    showToast("没有终点，无法导航")
                }
                5, 6 -> {
                    startNavi(carMarker!!.position.latitude, carMarker!!.position.longitude,
                            endMarker!!.position.latitude, endMarker!!.position.longitude)
                }
            }
        }
        // A swipe runs OrderStateAction only after the order has loaded.
        slide_btn.setOnSwipeListener { if (::orderBean.isInitialized) OrderStateAction(this)() }
        iv_phone.clickDelay {
            if (!::orderBean.isInitialized) return@clickDelay
            MyUtils.getInstans().CallPhone(this@TripActivity, orderBean.data.phone)
        }
    }

    /**
     * Shows an input dialog and passes its text to function only when it is exactly 4 characters,
     * e.g. "1234" goes through while "123" shows a toast and leaves the dialog open.
     */
    fun showNumDialog(function: (String) -> Unit) {
        val dialog = DialogUtil.getDialog(this, R.layout.dialog_input_num)
        val viewDia = DialogUtil.getView(dialog)
        viewDia.findViewById<View>(R.id.view_hint_close_car).clickDelay {
            dialog.dismiss()
        }
        val rlContainerNull = viewDia.findViewById<View>(R.id.rl_container_null)
        // A no-op click handler so taps on this container do nothing.
        rlContainerNull.clickDelay {}
        viewDia.findViewById<View>(R.id.tv_sure_car_num)
                .clickDelay {
                    val et_num = viewDia.findViewById<EditText>(R.id.et_login_phone)
                    if (et_num.getContent().length != 4) {
                        Toast.makeText(this, "请输入4位手机尾号", Toast.LENGTH_SHORT).show()
                        return@clickDelay
                    }
                    dialog.dismiss()
                    function(viewDia.findViewById<EditText>(R.id.et_login_phone).getContent())
                }
    }

    /**
     * Opens the AMap route page in driving mode with unnamed start and end points and no
     * waypoints.
     */
    fun startNavi(startLat: Double, startLon: Double, endLat: Double, endLon: Double) {
        val poiStart = Poi("", LatLng(startLat, startLon), "")
        val poiEnd = Poi("", LatLng(endLat, endLon), "")
        val mAmapNaviParams = AmapNaviParams(poiStart, null, poiEnd, AmapNaviType.DRIVER, AmapPageType.NAVI)
        AmapNaviPage.getInstance().showRouteActivity(applicationContext, mAmapNaviParams, null)
    }

    /**
     * This form sends no phone digits and has no failure callback. It is used for states 3, 4 and 6.
     */
    internal fun callStatue(orderState: Int, click: () -> Unit) {
        // Sends orderId, orderType, the target state and the location stored with
        // MyApplication.setAMapLocation; click runs only on success.
        val params = getMapByAny()
        params["orderId"] = orderId
        params["orderType"] = orderType
        params["state"] = orderState
        params["lat"] = MyApplication.getLocation().latitude
        params["lon"] = MyApplication.getLocation().longitude
        callNet(this, Api.process, params) { click() }
    }

    /**
     * This form sends the 4-digit phone suffix and reports failure separately. It is used for
     * states 5 and 8.
     */
    internal fun callStatue(phone: String, orderState: Int, click: () -> Unit, clickFail: () -> Unit, payType: Int? = null) {
        val params = getMapByAny()
        params["orderId"] = orderId
        params["orderType"] = orderType
        params["state"] = orderState
        params["phone"] = phone
        // payType may be null when the caller leaves the default.
        params["payType"] = payType
        params["lat"] = MyApplication.getLocation().latitude
        params["lon"] = MyApplication.getLocation().longitude
        callNet(this, Api.process, params, { click() }, { clickFail() })
    }

    /**
     * Pay-type chooser: tv_select_ok picks 1 and tv_select_or picks 2, starting at 1. Confirming
     * asks for the 4-digit number, then sends state 8.
     */
    internal fun showMoneyTypeDialog() {
        val popup = DialogUtil.getPopupwindow(this, R.layout.dialog_select_pay_type)
        var payType = 1
        popup.showDown(window.decorView)
        popup.getContentView().findViewById<TextView>(R.id.tv_cancel)
                .setOnClickListener { popup.dismiss() }
        popup.getContentView().findViewById<TextView>(R.id.tv_ok)
                .setOnClickListener {
                    // payType is read when the number is confirmed, so the last selection made
                    // before then is sent.
                    showNumDialog { num ->
                        callStatue(num, 8, {
                            showToast("完成订单，请刷新界面")
                            // On success the order is reloaded and the screen closes.
                            callOrder()

                            finish()
                        }, {
                            showToast("收款码过期，请重新选择收款方式")
                            payType = 0
                        }, payType)
                    }
                    popup.dismiss()
                }
        popup.getContentView().findViewById<TextView>(R.id.tv_select_ok)
                .setOnClickListener {
                    payType = 1
                    // The two options are marked as exclusive by swapping their selected flags.
                    popup.getContentView().findViewById<TextView>(R.id.tv_select_ok).isSelected = true
                    popup.getContentView().findViewById<TextView>(R.id.tv_select_or).isSelected = false
                }
        popup.getContentView().findViewById<TextView>(R.id.tv_select_or)
                .setOnClickListener {
                    payType = 2
                    popup.getContentView().findViewById<TextView>(R.id.tv_select_ok).isSelected = false
                    popup.getContentView().findViewById<TextView>(R.id.tv_select_or).isSelected = true
                }
    }

    private fun initMineLocation() {
        // Each non-null fix is stored on MyApplication and moves the car marker. Once an order is
        // loaded, the route is redrawn for states 2–3 or 5–6 without moving the camera.
        AMapKit.initLocation(this,
                AMapLocationListener { location ->
                    if (location != null) {
                        MyApplication.setAMapLocation(location)
                        carMarker?.position = LatLng(location.latitude, location.longitude)
                    }
                    // the order may not be loaded yet when the first location arrives
                    if (!::orderBean.isInitialized) return@AMapLocationListener
                    when (orderBean.data.orderState) {
                        2, 3 -> {
                            changeCarThree(false)
                        }
                        5, 6 -> {
                            changeCarFive(false)
                        }
                    }
                })
    }

    /**
     * Routes from the car to the pickup marker and needs both markers. The callback gets the route
     * points and distance, draws the line and puts the formatted distance on the car icon; isMove
     * also reframes the camera.
     */
    private fun changeCarThree(isMove: Boolean) {
        if (makeMarker == null || carMarker == null) return
        AMapKit.initRouteLine(this@TripActivity, carMarker!!.position, makeMarker!!.position) { line, tance, time ->
            val name = AMapKit.getTance(tance)
            val view = creatCarView("距预约点$name")
            carMarker!!.setIcon(AMapKit.getIcon(view))
            addline(line)
            if (isMove)
                AMapKit.moveCamera(aMap, makeMarker!!.position, carMarker!!.position)
        }
    }

    /**
     * Routes from the car to the destination. The car icon shows the remaining distance and the
     * time truncated to whole minutes, e.g. 12.7 shows as 12.
     */
    private fun changeCarFive(isMove: Boolean) {
        if (carMarker == null) return
        if (endMarker == null) return
        AMapKit.initRouteLine(this@TripActivity, carMarker!!.position, endMarker!!.position) { line, tance, time ->
            val name = AMapKit.getTance(tance)
            addline(line)
            val view = creatCarView("剩余$name\n预计还需${time.toInt()}分钟")
            carMarker!!.setIcon(AMapKit.getIcon(view))
            if (isMove)
                AMapKit.moveCamera(aMap, carMarker!!.position, endMarker!!.position)
        }
    }

    private fun callOrder() {
        // The current order id and type are stored on MyApplication before the request.
        MyApplication.setCurrentOrderId(orderId)
        MyApplication.setCurrentOrderType(orderType)
        val params = getMapByAny()
        params["orderId"] = orderId
        params["orderType"] = orderType
        callNet(this, Api.queryOrderInfo, params) {
            // Each reload replaces orderBean and reruns the full map and state UI.
            orderBean = gson.fromJson(it, OrderBean::class.java)
            showUi(orderBean)
        }
    }

    private fun showUi(orderBean: OrderBean?) {
        if (orderBean == null) return
        tv_name.text = orderBean.data.nickName
        tv_car_num.text = "${orderBean.data.historyNum}次乘车"

        tv_time.text = orderBean.data.travelTime_
        tv_start_address.text = orderBean.data.startAddress
        tv_end_address.text = orderBean.data.endAddress
        // For orderType "1" the red-packet label is hidden.
        if (orderType == "1") {
            tv_red_money.gone()
        }
        tv_red_money.text = "${orderBean.data.tipMoney}元红包"
        showStatueMapUI(orderBean)
    }

    /**
     * Each marker is created only on its first call and reused later. All markers and the route
     * line are hidden here, and showStatueMapUI then shows those for the current state.
     */
    private fun getAllMark(orderBean: OrderBean) {
        if (makeMarker == null) {
            val view = createView(R.layout.item_map_market_make, this)
            view.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.trip_yuyue)
            // Both the pickup and start markers sit at the start coordinates but use different
            // icons.
            makeMarker = AMapKit.addMarker(aMap, orderBean.data.startLat, orderBean.data.startLon,
                    view, "")
        }
        makeMarker!!.isVisible = false
        if (startMarker == null) {
            val view = createView(R.layout.item_map_market, this)
            view.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.starting_point)
            startMarker = AMapKit.addMarker(aMap, orderBean.data.startLat, orderBean.data.startLon,
                    view, "")
        }
        startMarker!!.isVisible = false
        if (endMarker == null) {
            val view = createView(R.layout.item_map_market, this)
            view.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.end_point)
            endMarker = AMapKit.addMarker(aMap, orderBean.data.endLat, orderBean.data.endLon,
                    view, "")

        }
        endMarker!!.isVisible = false
        if (carMarker == null) {
            val view = creatCarView("")
            // The car marker starts at the location last stored on MyApplication.
            carMarker = AMapKit.addMarker(aMap, MyApplication.getLocation().latitude, MyApplication.getLocation().longitude,
                    view, "")
        }
        carMarker!!.isVisible = false
        markerLine?.setVisible(false)
    }

    /**
     * Marker view with the car image and content as its visible hint text.
     */
    fun creatCarView(content: String): View {
        val view = createView(R.layout.item_map_market, this)
        view.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.car_trip)
        view.findViewById<TextView>(R.id.tv_hint).visible()
        view.findViewById<TextView>(R.id.tv_hint).text = content
        return view
    }

    fun creatCarViewHint(content: String): View {
        val view = createView(R.layout.item_map_market, this)
        view.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.car_trip)
        view.findViewById<TextView>(R.id.tv_hint).visible()
        // Colors the hint text from character 4 to its end with main_yellow.
        view.findViewById<TextView>(R.id.tv_hint).setColorBuild(this, content, R.color.main_yellow, 4, content.length)
        return view
    }

    internal fun showStatueMapUI(orderBean: OrderBean) {
        getAllMark(orderBean)
        // The reassign button shows by default. It is hidden in states 2–4 when reassign is 1, and
        // always in states 5–6.
        tv_Right.visible()
        when (orderBean.data.orderState) {
            2, 3 -> {
                if (orderBean.data.reassign == 1) {
                    tv_Right.gone()
                }
                iv_to_gd.visible()
                makeMarker?.isVisible = true
                carMarker?.isVisible = true
                changeCarThree(true)
                // Leaving the waiting state stops any running wait timer.
                closeTimeStart()
                if (orderBean.data.orderState == 2) {
                    slide_btn.changeButtonText("出发前往预约地点")
                    setTitleText("准备出发")
                } else {
                    slide_btn.changeButtonText("到达预约地点")
                    setTitleText("去接客户")
                }
            }
            4 -> {
                iv_to_gd.gone()
                if (orderBean.data.reassign == 1) {
                    tv_Right.gone()
                }
                // No route is drawn while waiting at the pickup.
                closeLine()
                carMarker?.isVisible = true
                // Seconds elapsed since waitTime, e.g. a waitTime of 10:00:00 at 10:03:30 gives
                // 210.
                startTimeStart(((System.currentTimeMillis() - DateUtil.dateToStamp("yyyy-MM-dd HH:mm:ss", orderBean.data.waitTime)) / 1000).toInt())
                // Only the car marker is made visible in this state.
                AMapKit.moveCamera(aMap, carMarker!!.position)
                setTitleText("等待客户")
                slide_btn.changeButtonText("乘客已上车")
            }
            5, 6 -> {
                closeTimeStart()
                iv_to_gd.visible()
                tv_Right.gone()
                startMarker?.isVisible = true
                endMarker?.isVisible = true
                carMarker?.isVisible = true
                changeCarFive(true)
                setTitleText("服务中")
                slide_btn.changeButtonText("送达该乘客")
            }
        }
    }

    private fun startTimeStart(waitTime: Int) {
        // Later calls do nothing while isTimeStart is true, so reloads in state 4 don't restart
        // the count.
        if (!isTimeStart) {
            isTimeStart = true
            refreshTime(waitTime) {
                val view = creatCarViewHint("您已等待${AMapKit.getTimeType(it)}")
                carMarker!!.setIcon(AMapKit.getIcon(view))
            }
        }
    }

    private var timeDisposable: Disposable? = null

    /**
     * Any earlier timer is disposed first. The interval emits 0, 1, 2 … one second apart, starting
     * after the first second, so click gets waitTime, waitTime+1, … on the main thread until
     * dispose or DESTROY.
     */
    private fun refreshTime(waitTime: Int, click: (Int) -> Unit) {
        if (timeDisposable != null) {
            if (!timeDisposable!!.isDisposed) {
                timeDisposable!!.dispose()
            }
        }
        timeDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .take(100000000L)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .compose<Long>(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { click(waitTime + it.toInt()) }
    }

    private fun closeTimeStart() {
        timeDisposable?.dispose()
    }

    /**
     * Stops the poll, unregisters the cancel listener and disposes the wait timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        MyApplication.removeOrderView(cancelListener)
        closeTimeStart()
    }

    /**
     * Removes the previous route line so only one is on the map.
     */
    private fun addline(line: List<LatLng>) {
        closeLine()
        markerLine = AMapKit.drawLine(this, aMap, line)
    }

    fun closeLine() {
        // Removes the polyline from the map but keeps the reference.
        markerLine?.remove()
    }

    /**
     * Runs route planning and hands only the distance to onclick.
     */
    fun getTance(startLatLng: LatLng, endLatLng: LatLng, onclick: (Float) -> Unit) {
        AMapKit.initRouteLine(this, startLatLng, endLatLng) { _, tance, _ ->
            onclick(tance)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map view gets the saved state so it can restore itself.
        aMap = AMapKit.initMap(savedInstanceState, map_view)
    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        // Code 10004 clears the current order id and type, then closes; 11021 just closes. Both go
        // through the finish override.
        when (event!!.code) {
            10004 -> {
                MyApplication.setCurrentOrderId("")
                MyApplication.setCurrentOrderType("")
                finish()
            }
            11021 -> finish()
        }
    }

    override fun setOnclick() {

    }
}
