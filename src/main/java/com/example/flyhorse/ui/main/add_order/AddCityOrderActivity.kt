/*
 * Collects the choices for an intercity order and handles the fare query and the payment request.
 * Each choice is made on another screen and comes back as a BaseEvent, which onEventMainThread
 * routes by code 10025 to 10028 into the fields below. Choices form a chain: start city, end city,
 * line, shift, then people and seats. Changing a link calls clearByType to blank everything after
 * it, and the click guards stop a later picker from opening before an earlier value exists.
 * callMoney and callSeat send the current field values to the server, and showPatTypeDialog passes
 * the chosen payment type to downOrder.
 */
package com.example.flyhorse.ui.main.add_order

import android.annotation.SuppressLint

import cn.sinata.xldutils.utils.clickDelay

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseAlipayActivity
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.gaode.AMapKit
import com.example.flyhorse.bean.AlipayBean
import com.example.flyhorse.bean.LineBean
import com.example.flyhorse.bean.QueryOrderMoneyBean
import com.example.flyhorse.bean.SeatBean
import com.example.flyhorse.bean.SelectClassBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.netUtls.getUserId
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.ui.adapter.SelectNumberAdapter
import com.example.flyhorse.utils.Cache.CacheKey
import com.example.flyhorse.utils.EasePopup.EasyPopup
import com.example.flyhorse.wxapi.WXPayEntryActivity

import kotlinx.android.synthetic.main.activity_add_city_order.*
import kotlinx.android.synthetic.main.pop_pay_city.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AddCityOrderActivity : BaseAlipayActivity() {

    /**
     * 1 while the start address is being picked and 2 for the end address; the 10028 handler reads
     * it to choose which address fields take the result. At 0 that event changes nothing.
     */
    var currentSiteType = 0
    /**区分点击上的是起点的数据还是终点的数据 1起点 2终点*/
    var selectCityLocation = 0

    /**起点城市名称*/
    var startCityName = ""

    /**起点城市code*/
    var startCityId = ""

    /**终点城市名称*/
    var endCityName = ""

    /**终点城市code*/
    var endCityId = ""

    /**线路id*/
    var lineId = ""

    /**线路名称*/
    var lineName = ""

    /**订单来源 5  */
    var orderSource = 5

    /**
     * Free seats on the chosen shift, taken from laveSeat; -1 means no shift is selected, and
     * clearByType(3 or lower) resets it to that.
     */
    var hasPeopleNum = -1

    /**
     * Start time of the selected shift; empty until a 10027 event arrives.
     */
    var classStartTime = ""

    /** 班次id*/
    var lineShiftDriverId: String = ""

    /** 车辆id*/
    var carId: String = ""

    /** 司机id */
    var driverId: String = ""

    /** 起点 */
    var startAddress = ""
    /**
     * Kept as strings exactly as received in msgTwo and msgthree, then joined as "lon,lat" by
     * callMoney.
     */
    var startLat = ""
    var startLon = ""

    /** 终点 */
    var endAddress = ""
    var endLat = ""
    var endLon = ""

    /** 安置地 */
    var placementAddress = ""
    /**
     * Filled only by the location callback in initView, never by a picker.
     */
    var placementLat = ""
    var placementLon = ""

    /** 人数 */
    var peopleNumber = -1

    /** 座位号信息*/
    var seatNumber = ""

    /** 班次可用余座数*/
    var laveSeatNumber = ""

    /** 总座位数 */
    var totalSeat = -1

    /** 车辆型号ID*/
    var serverCarModelId = ""

    /** 距离 */
    var distance: String = "5"

    /** 不包车是1;默认不包车 */
    var travelMode: Int = -1

    override fun setContentView() {
        setContentView(R.layout.activity_add_city_order)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setTitleText("添加订单")

        // Set here so the request default (not chartered) matches the label shown on the next
        // line.
        travelMode = 1
        tv_car_type.text = "不包车"

        // Fields change only on a fix with errorCode 0. An empty address leaves the previous
        // placementAddress in place, while latitude and longitude are overwritten on every
        // successful fix.
        AMapKit.initLocation(this, object : AMapLocationListener{
            @SuppressLint("SetTextI18n")
            override fun onLocationChanged(location: AMapLocation) {
                if (location.errorCode == 0) {
                    if (location.address?.isNotEmpty() == true) {
                        placementAddress = location.address //地址，
                    }

                    placementLat = location.latitude.toString()//获取纬度
                    placementLon = location.longitude.toString()//获取经度
                }
            }
        })
    }

    override fun setOnclick() {
        clickDelay(tv_sure_dan, SubmitOrderClick(this))
        clickDelay(ll_select_type, CarTypePopupAction(this))

        //终点城市
        clickDelay(ll_select_city_end){
            // Both city buttons open the same SelectCityStartActivity, so this flag is what tells
            // the 10025 handler which end the returned city belongs to. The end picker also
            // receives startCityId.
            selectCityLocation = 2
            if (startCityName.isEmpty()) {
                toast("请先选择起点")
                return@clickDelay
            }
            startActivity<SelectCityStartActivity>("startCityId" to startCityId)
        }
        //起点城市
        clickDelay(ll_select_city_start){
            selectCityLocation = 1
            startActivity<SelectCityStartActivity>()
        }

        clickDelay(ll_select_car_num){
            if (lineId.isEmpty()) {
                toast("请先选择线路")
                return@clickDelay
            }
            startActivity<SelectClassActivity>(
                "lineId" to lineId,
                "startCityName" to startCityName,
                "endCityName" to endCityName
            )
        }

        clickDelay(ll_select_car_line){
            // The line list is looked up between two cities, so both ids must be present.
            if (startCityId.isNotEmpty() && endCityId.isNotEmpty()) {
                startActivity<SelectLineActivity>(
                    "endId" to endCityId,
                    "startId" to startCityId
                )
            } else {
                toast("请先选择起点和终点")
            }
        }

        clickDelay(ll_start_point){
            if (startCityId.isEmpty()) {
                toast("请先选择起点城市")
                return@clickDelay
            }
            // Start and end points use the same picker; it tells them apart by the extra key,
            // startCityId or endCityId.
            currentSiteType = 1
            startActivity<SelectStartPointActivity>(
                "startCityId" to startCityId,
                "name" to startCityName
            )
        }

        clickDelay(ll_end_point){
            if (endCityId.isEmpty()) {
                toast("请先选择终点城市")
                return@clickDelay
            }
            currentSiteType = 2
            startActivity<SelectStartPointActivity>(
                "endCityId" to endCityId,
                "name" to endCityName
            )
        }

        clickDelay(ll_select_car_people_num, PeopleNumPopupAction(this))
        clickDelay(ll_select_number, SeatPopupAction(this))

    }

    /**
     * Built once, on first access.
     */
    val selectNumberAdapter: SelectNumberAdapter by lazy(SelectNumberAdapterFactory)

    @SuppressLint("SetTextI18n")
    fun callSeat(id: String, callBack: (SeatBean.DataBeanX) -> Unit) {
        val mMap = getMapByAny()
        mMap["id"] = id
        callNet(this, Api.querySeat, mMap) {
            val seatBean = gson.fromJson(it, SeatBean::class.java)

            callBack(seatBean!!.data)
        }
    }

    /**
     * Appends seat labels counting from 1, so num 3 adds "1", "2", "3". Entries already in the
     * list stay, and num 0 or less adds nothing.
     */
    fun addSeat(num: Int, seatList: MutableList<String>) {
        for (index in 0 until num) {
            val i = index + 1
            seatList.add("$i")
        }
    }

    /**
     * Runs the base success handling first, then leaves the order screen.
     */
    override fun aliPaySuccess() {
        super.aliPaySuccess()
        onBackPressed()
    }

    /**
     * Popup anchored to the window's decor view. btn_money sends payType "3" and btn_alipay sends
     * "2" to downOrder, while btn_album opens WeChat with a page path carrying the order id and
     * user id. Each button closes the popup after starting its action.
     */
    internal fun showPatTypeDialog(id: String) {
        val pop: EasyPopup = DialogUtil.getPopupwindow(this, R.layout.pop_pay_city)
        pop.showDown(window.decorView)

        clickDelay(pop.contentView.btn_money) {
            downOrder("3", id)
            pop.dismiss()
        }

        clickDelay(pop.contentView.button_cancel, PatTypeDismiss(pop))

        clickDelay(pop.contentView.btn_album) {
            val str =
                "pages/appPay/appPay?orderId=${id}&orderType=3&type=1&uid=${CacheKey.userId}&userType=2"
            WXPayEntryActivity.toWx(this, intent, str)
            pop.dismiss()
        }

        clickDelay(pop.contentView.btn_alipay) {
            downOrder("2", id)
            pop.dismiss()
        }

    }

    /**
     * Coordinates are sent as "lon,lat"; for example startLon "104.06" and startLat "30.67" give
     * "104.06,30.67". Fields that have not been chosen go out as their reset values, "" or -1.
     */
    @SuppressLint("SetTextI18n")
    fun callMoney(callBack: (QueryOrderMoneyBean.DataBean) -> Unit) {
        val mMap = getMapByAny()
        mMap["startLonLat"] = "${startLon},${startLat}"
        mMap["endLonLat"] = "${endLon},${endLat}"
        mMap["lineId"] = lineId

        mMap["serverCarModelId"] = serverCarModelId
        //订单总座位数
        mMap["totalSeat"] = totalSeat
        //出行方式 默认不是包车为1
        mMap["travelMode"] = travelMode


        //乘车人数
        mMap["peopleNumber"] = peopleNumber
        //座位号json字符串
        mMap["seatNumber"] = seatNumber

        callNet(this, Api.queryOrderMoney, mMap) {
            val moneyBean = gson.fromJson(it, QueryOrderMoneyBean::class.java)

            callBack(moneyBean.data)
        }
    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        // 10025 is a city, 10026 a line, 10027 a shift and 10028 an address.
        when (event!!.code) {
            //获取城市
            10025 -> {
                //选中起点城市
                if (selectCityLocation == 1) {
                    startCityName = event.msg
                    startCityId = event.msgTwo
                    tv_start_point.text = startCityName
                    // Type 1 clears the whole chain after the start city: end city, both
                    // addresses, line, shift, people and seats.
                    clearByType(1)
                }
                //选中终点城市
                if (selectCityLocation == 2) {
                    endCityName = event.msg
                    endCityId = event.msgTwo
                    tv_end_point.text = endCityName
                    // Keeps the new end city but clears the line, end address, shift and seats,
                    // then asks the server for lines so that a single match can be filled in
                    // automatically.
                    clearByType(2)

                    callLine()
                }
            }
            //获取线路
            10026 -> {
                lineId = event.msg
                lineName = event.msgTwo
                tv_line.text = lineName
                // A new line drops the chosen shift and seats but keeps both addresses.
                clearByType(3)
            }
            //获取班次
            10027 -> {
                // For this code, msg holds the chosen shift as a JSON string.
                val classBean = gson.fromJson(event.msg, SelectClassBean.DataBean::class.java)
                //获取班次id，用于获取座位图
                lineShiftDriverId = classBean.lineShiftDriverId.toString()
                classStartTime = classBean.startTime
                carId = classBean.carId.toString()
                driverId = classBean.driverId.toString()
                tv_select_class.text = classBean.allTime
                // 班次座位剩余数
                laveSeatNumber = classBean.laveSeatNumber
                //车辆总座位数
                totalSeat = classBean.totalSeat
                // 班次座位可用数
                hasPeopleNum = classBean.laveSeat
                serverCarModelId = classBean.serverCarModelId.toString()
                tv_driver.text = classBean.name
                tv_car_num.text = classBean.carLicensePlate
                // Only people count and seats depend on the shift, so only they are cleared.
                clearByType(4)

            }
            //选中起点地址
            10028 -> {
                if (currentSiteType == 1) {
                    startAddress = event.msg
                    startLat = event.msgTwo
                    startLon = event.msgthree
                    tv_up_point.text = startAddress
                    // Only the label is shortened to 15 characters plus "..."; startAddress keeps
                    // the full text for the request.
                    if (startAddress.length > 15) {
                        tv_up_point.text = startAddress.substring(0, 15) + "..."
                    }
                }
                if (currentSiteType == 2) {
                    endAddress = event.msg
                    endLat = event.msgTwo
                    endLon = event.msgthree
                    tv_down_point.text = endAddress
                    if (endAddress.length > 15) {
                        tv_down_point.text = endAddress.substring(0, 15) + "..."
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun callLine() {
        val mMap = getMapByAny()
        mMap["driverId"] = getUserId()
        mMap["endId"] = endCityId
        mMap["startId"] = startCityId
        callNet(this, Api.queryLines_by_line, mMap) {
            val lineBean = gson.fromJson(it, LineBean::class.java)

            // Only exactly one line is filled in automatically; with none or several, the user
            // must choose on the line screen.
            if (lineBean.data.isNotEmpty() && lineBean.data.size <= 1) {
                //刚好一条线路时直接选中
                lineId = lineBean.data[0].id.toString()
                lineName = lineBean.data[0].name
                tv_line.text = lineName
                clearByType(3)
            }
        }
    }

    /**
     * Cascade by level: 4 clears people and seats; 3 also clears the shift; 2 also clears the line
     * and end address; 1 also clears the end city and start address. 5 or more clears nothing, and
     * the start city is never cleared here.
     */
    private fun clearByType(type: Int) {
        //type 越小，清空的越多
        if (type < 5) {
            //乘车人数/座位号
            tv_select_people_num.text = ""
            peopleNumber = -1
            seatNumber = ""
            rv_select_zw.text = ""
        }
        if (type < 4) {
            // 班次id
            lineShiftDriverId = ""
            classStartTime = ""
            carId = ""
            driverId = ""
            tv_select_class.text = ""
            laveSeatNumber = ""
            totalSeat = -1
            hasPeopleNum = -1
            serverCarModelId = ""

            tv_driver.text = ""
            tv_car_num.text = ""
        }
        if (type < 3) {
            //线路选择
            lineId = ""
            lineName = ""
            tv_line.text = ""

            //终点地址
            endAddress = ""
            endLat = ""
            endLon = ""
            tv_down_point.text = ""
        }

        if (type < 2) {
            //终点城市
            endCityName = ""
            endCityId = ""
            tv_end_point.text = ""

            //终点地址
            endAddress = ""
            endLat = ""
            endLon = ""
            tv_down_point.text = ""
            // 起点地址
            startAddress = ""
            startLat = ""
            startLon = ""
            tv_up_point.text = ""
        }
    }

    /**
     * Fixed values go with every request: orderType "3" and type "2". On reply, payType "2" passes
     * data to payV2 as the Alipay order string. "3" or empty opens PayQrCodeActivity with data as
     * its url and closes this screen. Any other payType does nothing after the call.
     */
    private fun downOrder(paytype: String, id: String) {
        val mMap = getMapByAny()
        mMap["orderId"] = id
        mMap["orderType"] = "3"
        mMap["payType"] = paytype
        mMap["type"] = "2"
        callNet(this, Api.payTaxiOrder, mMap) {
            if (paytype == "2") {
                val alipayBean = gson.fromJson(it, AlipayBean::class.java)
                payV2(alipayBean.data)
            }
            if (paytype == "3" || paytype.isEmpty()) {
                val alipayBean = gson.fromJson(it, AlipayBean::class.java)
                startActivity<PayQrCodeActivity>("url" to alipayBean.data)
                finish()
            }
        }
    }



}
