/*
 * Drives the screen for one small-cargo order: it loads the order, shows its details and changes
 * the map, title, swipe button and side buttons to match orderState. callOrder stores the reply in
 * orderBean, and showUi then calls showStatueMapUI, which builds the markers once and shows the
 * set for the current state: 2/3 heading to the pickup point, 4/8/12 waiting, 5/6 delivering.
 * Location fixes move the car marker and redraw the route, while checkOrderStatue polls the server
 * every three seconds. Because orderBean is lateinit and filled only after the network reply, the
 * inline click handlers and the location listener check it first. onDestroy stops the poll, the
 * listener registered with MyApplication and the wait timer.
 */
package com.example.flyhorse.ui.main.small_cargo

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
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
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.base.gaode.AMapKit
import com.example.flyhorse.bean.OrderBean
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
import kotlinx.android.synthetic.main.activity_trip_cargo.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class SmallCargoActivity : MyBaseActivity() {
    /**
     * The launching intent must carry this extra. It is read on first use and sent with every
     * request below.
     */
    val orderId: String by lazy { intent.getStringExtra("orderId") }
    val orderType: String by lazy { intent.getStringExtra("orderType") }
    /**
     * Holds the one-second wait timer. refreshTime disposes the old one before replacing it, and
     * closeTimeStart disposes it.
     */
    private var timeDisposable: Disposable? = null

    /**
     * Set to true when the wait timer first starts and never reset here, so startTimeStart starts
     * the timer at most once per activity, even if the order later returns to a waiting state.
     */
    var isTimeStart = false
    //订单
    lateinit var orderBean: OrderBean

    /**
     * Created by getAllMark at the last stored location and moved by each location fix. Its icon
     * is replaced with distance, time or waiting text.
     */
    var carMarker: Marker? = null


    //用于创建起点终点marker
    var makeMarker: Marker? = null
    /**
     * Sits at the same coordinates as makeMarker but with a different icon. It is shown for states
     * 5/6, while makeMarker is shown for 2/3.
     */
    var startMarker: Marker? = null
    var endMarker: Marker? = null
    //路线
    var markerLine: Polyline? = null


    /**
     * Assigned in onCreate from map_view. Every marker, line and camera call goes through it.
     */
    lateinit var aMap: AMap

    override fun setContentView() {
        setContentView(R.layout.activity_trip_cargo)
    }

    /**
     * Left empty. Click handlers are wired in onclick(), which initView calls.
     */
    override fun setOnclick() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化地图
        aMap = AMapKit.initMap(savedInstanceState, map_view)
    }

    /**
     * Bound to the main looper, so the poll callbacks run on the UI thread.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())
    private val cancelListener = AddSockectCancelListener(this)
    /**
     * callOrder starts the order fetch asynchronously, so the calls after it run before orderBean
     * exists and must not depend on it.
     */
    override fun initView() {
        setTitleText("准备出发-去接客户-等待客户-服务中")
        tv_Right.text = "申请改派"
        callOrder()
        initMineLocation()
        onclick()
        addSockectCancel()
        MyApplication.getInstance()!!.initUpPoint()
    }

    private fun addSockectCancel() {
        checkOrderStatue()
        MyApplication.addOrderView(cancelListener)
    }

    /**
     * Each call both sends the state request and schedules the next call. The chain started by
     * addSockectCancel therefore repeats until onDestroy clears the handler, and any extra call
     * would start a second chain in parallel.
     */
    fun checkOrderStatue() {
        var map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        callNet(this, false, Api.orderStateSocket, map, CheckOrderStatueCallback(this))
        // Polls the order state every 3000 ms. onDestroy removes the pending callback.
        handler?.postDelayed({
            checkOrderStatue()
        }, 3000)
    }

    override fun finish() {
        // Event 11020 is posted on every finish, including the finishes caused by events 10004 and
        // 11021.
        EventBus.getDefault().post(BaseEvent(11020))
        super.finish()
    }

    private fun onclick() {
        tv_Right.clickDelay(QueryReassignMoneyAction(this))

        tv_gap_money.clickDelay(ShowCutMoneyDialogAction(this))
        // Taps before callOrder has returned do nothing. The markers used by each state must
        // already exist.
        iv_move.setOnClickListener {
            if (!::orderBean.isInitialized) return@setOnClickListener
            when (orderBean.data.orderState) {
                2, 3 -> {//出发前，方差线
                    // The !! calls rely on getAllMark having created the markers during
                    // showStatueMapUI, which runs after the order loads.
                    AMapKit.moveCamera(aMap, makeMarker!!.position, carMarker!!.position)
                }
                4 -> {//等待
                    AMapKit.moveCamera(aMap, carMarker!!.position)
                }
                5, 6 -> {//开始行程
                    AMapKit.moveCamera(aMap, carMarker!!.position, endMarker!!.position)
                }
            }
        }
        iv_police.clickDelay {
            if (!::orderBean.isInitialized) return@clickDelay
            // Dials the emergency number that comes with the order.
            MyUtils.getInstans().CallPhone(this,orderBean.data.emergencyCall)
        }
        iv_to_gd.clickDelay {
            if (!::orderBean.isInitialized) return@clickDelay
            when (orderBean.data.orderState) {
                // Navigates from the car's current position to the pickup marker.
                2,3 -> {//出发前，方差线
                    startNavi(
                        carMarker!!.position.latitude, carMarker!!.position.longitude,
                        makeMarker!!.position.latitude, makeMarker!!.position.longitude
                    )
                }
                4 -> {//等待
                    showToast("没有终点，无法导航")
                }
                5, 6 -> {//开始行程
                    startNavi(
                        carMarker!!.position.latitude, carMarker!!.position.longitude,
                        endMarker!!.position.latitude, endMarker!!.position.longitude
                    )
                }
            }

        }

        // Swipes are ignored until the order has loaded. A new SmallCargoClickAction is built for
        // each swipe.
        slide_btn.setOnSwipeListener { if (::orderBean.isInitialized) SmallCargoClickAction(this)() }
        iv_phone.clickDelay {
            if (!::orderBean.isInitialized) return@clickDelay
            MyUtils.getInstans().CallPhone(this,orderBean.data.phone)
        }
    }

    /**
     * Builds the start and end POIs with empty names and ids, passes no waypoints (the null) and
     * opens the AMap driving navigation page with the application context.
     */
    fun startNavi(
        start_lat: Double,
        start_lon: Double,
        end_lat: Double,
        end_lon: Double
    ) {
        // 起点 POI ，非必传项
        val start: Poi = Poi("", LatLng(start_lat, start_lon), "")
        //终点 POI
        val end: Poi = Poi("", LatLng(end_lat, end_lon), "")

        val params = AmapNaviParams(
            start,
            null,
            end,
            AmapNaviType.DRIVER, // 设置导航方式。传入为驾车导航
            AmapPageType.NAVI // 设置应用端样式，传入为全功能导航
        )

        // 调用组件导航页面
        AmapNaviPage.getInstance().showRouteActivity(applicationContext, params, null)
    }

    /**
     * The confirm button accepts exactly four characters. Any other length shows a toast and keeps
     * the dialog open. On success the dialog is dismissed first, and then the entered text is
     * passed to function.
     */
    fun showNumDialog(function: (num: String) -> Unit) {
        val dialog: Dialog = DialogUtil.getDialog(this, R.layout.dialog_input_num)
        val viewDia = DialogUtil.getView(dialog)
        val dimage_cancel = viewDia.findViewById<ImageView>(R.id.view_hint_close_car)
        dimage_cancel.clickDelay(DismissDialogAction(dialog))
        val container_null= viewDia.findViewById<RelativeLayout>(R.id.rl_container_null)
        container_null.clickDelay(NoOpAction)
        val tv_sure = viewDia.findViewById<TextView>(R.id.tv_sure_car_num)
        tv_sure.clickDelay {
            val et_confirm_phone = viewDia.findViewById<EditText>(R.id.et_login_phone)
            if (et_confirm_phone.getContent().length != 4) {
                Toast.makeText(this, "请输入4位手机尾号", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }
            dialog.dismiss()
            function(viewDia.findViewById<EditText>(R.id.et_login_phone).getContent())
        }
    }

    /**
     * 发送验证码
     */
    internal fun sendCode(function: () -> Unit) {
        // Sends only orderId. SendCodeCallback receives function.
        var map = getMapByAny()
        map["orderId"] = orderId
        callNet(this, Api.sendVerificationCode, map, SendCodeCallback(function))
    }

    /**
     * 发送取货码
     */
    internal fun callNumberCargo(Num: String, click: () -> Unit) {
        var map = getMapByAny()
        map["orderId"] = orderId
        // The number from the dialog is sent as pickUpCode.
        map["pickUpCode"] = Num
        callNet(this, Api.fillInPickUpCode, map, CallNumberCargoCallback(click))
    }


    /**
     * 发送差价
     */
    internal fun callseatmoney(num: String, click: () -> Unit) {
        var map = getMapByAny()
        map["orderId"] = orderId
        map["difference"] = num.toDouble().doubleTwo()
        callNet(this, Api.makeUpTheDifference, map, CallSeatMoneyCallback(click))
    }


    /**
     * 改变当前状态
     */
    internal fun callStatue(orderState: Int, click: () -> Unit) {
        // Sends the current stored location with the new state.
        var map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["state"] = orderState
        map["lat"] = MyApplication.location.latitude
        map["lon"] = MyApplication.location.longitude
        callNet(
            this, Api.process,
            map, CallStatueCallback(click)
        )
    }

    /**
     * 改变当前状态
     */
    internal fun callStatue(phone: String, orderState: Int, click: () -> Unit) {
        var map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["state"] = orderState
        // Same as the other overload, with the phone added and a different callback.
        map["phone"] = phone
        map["lat"] = MyApplication.location.latitude
        map["lon"] = MyApplication.location.longitude
        callNet(
            this, Api.process,
            map, CallStatuePhoneCallback(click)
        )
    }

    private fun initMineLocation() {
        // Each fix moves the car marker and redraws the route for states 2/3 and 5/6 without
        // moving the camera. Fixes that arrive before the order response only store the location.
        AMapKit.initLocation(this, AMapLocationListener {
            if (null != it) {
                // A null fix stores nothing and leaves the marker in place, but the state check
                // below still runs.
                MyApplication.aMapLocation = it
                carMarker?.position = LatLng(it.latitude, it.longitude)
            }
            if (!::orderBean.isInitialized) return@AMapLocationListener
            when (orderBean.data.orderState) {
                2, 3 -> {//出发前，方差线
                    changeCarThree(false)
                }
                5, 6 -> {//开始行程
                    changeCarFive(false)
                }
            }
        })
    }

    //2，3,
    private fun changeCarThree(isMove: Boolean) {
        // Needs both markers. The route is computed asynchronously, and the callback updates the
        // icon text, draws the line and moves the camera only when isMove is true. showStatueMapUI
        // passes true and location fixes pass false, so the camera doesn't jump with each fix.
        if (makeMarker != null && carMarker != null)
            AMapKit.initRouteLine(this, carMarker!!.position, makeMarker!!.position) { line, distance, time ->
                carMarker!!.setIcon(
                    AMapKit.getIcon(
                        creatCarView("距预约点" + AMapKit.getTance(distance))
                    )
                )
                addline(line)
                if (isMove)
                    AMapKit.moveCamera(aMap, makeMarker!!.position, carMarker!!.position)
            }
    }

    //5, 6
    private fun changeCarFive(isMove: Boolean) {
        if (carMarker != null && endMarker != null)
            // The icon shows the remaining distance and the time truncated by toInt. For example,
            // 12.7 gives "12分钟".
            AMapKit.initRouteLine(this, carMarker!!.position, endMarker!!.position) { line, distance, time ->
                addline(line)
                carMarker!!.setIcon(
                    AMapKit.getIcon(
                        creatCarView("剩余" + AMapKit.getTance(distance) + "\n预计还需" + time.toInt() + "分钟")
                    )
                )
                if (isMove)
                    AMapKit.moveCamera(aMap, carMarker!!.position, endMarker!!.position)
            }
    }

    internal fun callOrder() {
        var map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        // Every call replaces orderBean and re-renders the whole screen from the reply.
        callNet(this, Api.queryOrderInfo, map){
            orderBean= gson.fromJson(it, OrderBean::class.java)
            showUi(orderBean)
        }
    }

    private fun showUi(orderBean: OrderBean?) {
        if (orderBean == null)
            return
        tv_name.text = orderBean.data.nickName
        tv_car_num.text = "${orderBean.data.historyNum}次寄物"
        tv_time.text = orderBean.data.travelTime_
        tv_start_address.text = orderBean.data.startAddress
        tv_end_address.text = orderBean.data.endAddress
        showStatueMapUI(orderBean)
        // A cargoType of "1" gives the ordinary label. Any other value, including null, gives the
        // valuable-goods label, and peopleNumber is then appended.
        val cargoType: String = if (orderBean.data.cargoType == "1") {
            "普通小件X"
        } else {
            "贵重物品X"
        }

        tv_tv_num_cargo.text = cargoType + orderBean.data.peopleNumber
        tv_people_cargo.text = orderBean.data.nickName + "-" + orderBean.data.phone

        //加急费用
        val tipMoney = orderBean.data.tipMoney
        if (tipMoney != null && tipMoney > 0) {
            tv_money_cargo.text = tipMoney.doubleTwo() + "元加急费"
        } else {
            tv_money_cargo.gone()
        }

        //差价
        val differenceMoney = orderBean.data.differenceMoney
        if (differenceMoney != null && differenceMoney.length != 0 && differenceMoney.toDouble()>0) {
            tv_gap_money.text = "￥" + orderBean.data.differenceMoney?.toDouble()?.doubleTwo() + "差价(点击修改)"
        }
    }

    /**
     * 获取所有的marker
     */
    private fun getAllMark(orderBean: OrderBean) {
        // Each marker is created only once, then all of them and the route line are hidden.
        // showStatueMapUI then reveals the ones that the current state needs.
        if (makeMarker == null) {
            val view = createView(R.layout.item_map_market_make, this)
            view.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.trip_yuyue)
            makeMarker = AMapKit.addMarker(aMap, orderBean.data.startLat, orderBean.data.startLon, view, "")
        }

        makeMarker!!.isVisible = false
        if (startMarker == null) {
            val view = createView(R.layout.item_map_market, this)
            view.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.starting_point)
            startMarker = AMapKit.addMarker(aMap, orderBean.data.startLat, orderBean.data.startLon, view, "")
        }
        startMarker!!.isVisible = false
        if (endMarker == null) {
            val view = createView(R.layout.item_map_market, this)
            view.findViewById<ImageView>(R.id.iv_img).setImageResource(R.mipmap.end_point)
            endMarker = AMapKit.addMarker(aMap, orderBean.data.endLat, orderBean.data.endLon, view, "")
        }
        endMarker!!.isVisible = false
        if (carMarker == null) {
            val view = creatCarView("")
            // Placed at the last stored location. Later fixes move it.
            carMarker = AMapKit.addMarker(aMap, MyApplication.location.latitude, MyApplication.location.longitude, view, "")
        }

        carMarker!!.isVisible = false
        markerLine?.isVisible = false
    }


    /**
     * Car icon with a caption that becomes part of the marker bitmap through AMapKit.getIcon.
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
        // Colours from index 4 to the end. With "您已等待" as the prefix, which is four characters,
        // only the elapsed time is highlighted.
        view.findViewById<TextView>(R.id.tv_hint).setColorBuild(
            this, content,
            R.color.main_yellow, 4, content.length
        )
        return view
    }

    /**
     * 根据orderState显示Ui
     */
    internal fun showStatueMapUI(orderBean: OrderBean) {
        // Markers and the route line are hidden first. Any state not listed below leaves them
        // hidden and the title unchanged.
        getAllMark(orderBean)
        tv_gap_money.gone()
        // The price-difference link is shown only in states 4, 8 and 12.
        if (orderBean.data.orderState == 4 || orderBean.data.orderState == 8)
            tv_gap_money.visible()
        else if (orderBean.data.orderState == 12)
            tv_gap_money.visible()
        // tv_Right is shown by default. It is hidden when reassign is 1 in states 2/3 and 4/8/12,
        // and it is always hidden in 5/6.
        tv_Right.visible()
        when (orderBean.data.orderState) {
            2, 3 -> {//出发前，方差线
                if (orderBean.data.reassign == 1) {
                    tv_Right.gone()
                }
                iv_to_gd.visible()
                 makeMarker?.isVisible=true
                 carMarker?.isVisible=true
                changeCarThree(true)
                closeTimeStart()
                //准备出发
                if (orderBean.data.orderState == 2) {
                    slide_btn.changeButtonText("出发前往预约地点")
                    setTitleText("准备出发")
                } else {
                    slide_btn.changeButtonText("到达预约地点")
                    setTitleText("去领取货物")
                }
            }
            5, 6 -> {//开始行程
                closeTimeStart()
                iv_to_gd.visible()
                tv_Right.gone()
                startMarker?.isVisible=true
                endMarker?.isVisible=true
                carMarker?.isVisible=true
                changeCarFive(true)
                setTitleText("送货中")
                slide_btn.changeButtonText("确认送达")
            }
            4, 8,12 -> {//等待
                iv_to_gd.gone()
                if (orderBean.data.reassign == 1) {
                    tv_Right.gone()
                }
                closeLine()
                carMarker?.isVisible=true
                // Current millis minus the waitTime stamp, divided by 1000, gives whole seconds
                // already waited. The counter therefore resumes from the server's wait start
                // rather than from zero. For example, a stamp 90 000 ms old gives 90.
                startTimeStart(((System.currentTimeMillis() - DateUtil.dateToStamp(
                    "yyyy-MM-dd HH:mm:ss",orderBean.data.waitTime
                    )) / 1000)
                    .toInt())
                // The !! is safe to reach only because getAllMark created carMarker just above.
                AMapKit.moveCamera(aMap,carMarker!!.position)
                setTitleText("等待取货")
                slide_btn.changeButtonText("确认收货")
            }
        }
    }

    /**
     * 开始等待计时
     */
    private fun startTimeStart(waitTime: Int) {
        // Repeated renders of a waiting state don't restart the counter.
        if (!isTimeStart) {
            isTimeStart = true
            refreshTime(waitTime) {
                carMarker!!.setIcon(
                    AMapKit.getIcon(
                        creatCarViewHint("您已等待" + AMapKit.getTimeType(it))
                    )
                )
            }
        }
    }

    //每秒刷新等待时间
    private fun refreshTime(
        waitTime: Int,
        startCallTime: (Int) -> Unit
    ) {
        // Only one timer subscription is kept alive at a time.
        timeDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // The interval emits 0, 1, 2 and so on once per second. take caps the count, and
        // bindUntilEvent ends the subscription when the activity is destroyed.
        timeDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .take(100000000)
            .subscribeOn(Schedulers.computation()) //后台产生一个连续增长的数字序列（定时触发数字自增）
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent<Long>(ActivityEvent.DESTROY))
            .subscribe(RefreshTimeConsumer(waitTime, startCallTime))
    }

    /**
     * Stops the timer but leaves isTimeStart true.
     */
    private fun closeTimeStart() {
        timeDisposable?.dispose()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback, which ends the three-second poll chain.
        handler?.removeCallbacksAndMessages(null)
        MyApplication.removeOrderView(cancelListener)
        closeTimeStart()
    }

    /**
     * 画线
     */
    private fun addline(allLine: MutableList<LatLng>) {
        // The old polyline is removed before the new one is drawn.
        this.closeLine()
        markerLine = AMapKit.drawLine(this, aMap, allLine)
    }

    fun closeLine() {
        markerLine?.remove()
    }

    /**
     * 根据2点的经纬度计算路线长度
     */
    fun getTance(startLatLng: LatLng, endLatLng: LatLng, onclick: (Float) -> Unit) {
        // Computes a route between two points and hands the result to GetTanceCallback along with
        // onclick.
        AMapKit.initRouteLine(this, startLatLng, endLatLng, GetTanceCallback(onclick))
    }

    override fun onEventMainThread(baseEvent: BaseEvent?) {
        super.onEventMainThread(baseEvent)
        // The !! throws on a null event. Codes 10004 and 11021 both close the screen, and any
        // other code is ignored.
        when (baseEvent!!.code) {
            10004 -> {
                finish()
            }
            11021 -> {
                finish()
            }
        }
    }

}
