/*
 * Shows a delivered small-cargo order. On start it clears the application's current order markers,
 * then fetches the order using the id and type taken from the intent. It parses the reply into an
 * OrderBean and fills the layout through showUi, which also sets the title from orderState.
 * checkOrderStatue and the socket listener set orderState to 8 and call showUi again. orderBean is
 * lateinit and is only assigned in the queryOrderInfo callback, so any path that reads it depends
 * on that response having arrived first.
 */
package com.example.flyhorse.ui.main.small_cargo

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.visible

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.bean.OrderBean
import com.example.flyhorse.bean.OrderSimpleData
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.main.major.MajorMoneyDetailActivity
import com.example.flyhorse.utils.MyUtils
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class SmallOverActivity : MyBaseActivity() {
    override fun setOnclick() {

    }

    override fun setContentView() {
        setContentView(R.layout.activity_order_over_small)
    }

    /**
     * Assigned only in callOrder's response callback; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderBean: OrderBean
    /**
     * When non-null, checkOrderStatue reposts itself on this handler every 3 seconds, and
     * onDestroy clears its queue.
     */
    var handler: Handler?=null
    /**
     * Read from the intent on first access; if the extra is absent it is null and is sent as null
     * in every request map built here.
     */
    val orderType:String? by lazy {
         intent.getStringExtra("orderType")
    }
     val orderId:String?  by lazy {
        intent.getStringExtra("orderId")
    }

    override fun initView() {
        setTitleText("已送达")
        findViewById<LinearLayout>(R.id.ll_order_cancel).gone()
        // Resets the application-wide current order type and id to empty strings each time this
        // screen opens.
        MyApplication.currentOrderType=""
        MyApplication.currentOrderId=""
        // Stays hidden until showUi makes it visible once order data has arrived.
        findViewById<TextView>(R.id.tv_show_pay_over).gone()
        callOrder()

    }


    /**
     * Sends orderId and orderType to queryOrderInfo and, on a response, parses it into orderBean
     * and renders it; without a response the views keep their layout defaults and the title stays
     * "已送达".
     */
    private fun callOrder() {
        val map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        callNet(this, Api.queryOrderInfo, map) {
            orderBean = gson.fromJson(it, OrderBean::class.java)
            showUi(orderBean)
        }
    }

    fun showUi(orderBean: OrderBean?) {
        if (orderBean != null) {

            // Temporary title: the last step of this method replaces it with the label for
            // orderState.
            setTitleText("已完成")
            findViewById<TextView>(R.id.tv_name).text = orderBean.data.nickName
            findViewById<TextView>(R.id.tv_car_num).text = "" + orderBean.data.historyNum + "次寄物"
            findViewById<ImageView>(R.id.iv_phone).visible()
            findViewById<ImageView>(R.id.iv_phone).clickDelay {
                MyUtils.getInstans().CallPhone(this, orderBean.data.phone)
            }
            findViewById<TextView>(R.id.tv_time).text = orderBean.data.travelTime
            findViewById<TextView>(R.id.tv_start_address).text = orderBean.data.startAddress
            findViewById<TextView>(R.id.tv_end_address).text = orderBean.data.endAddress

            findViewById<TextView>(R.id.tv_money_cargo).text =
                (orderBean.data.tipMoney ?: 0.0).toString() + "元加急费"

            // Elvis binds tighter than <=, so a null tipMoney counts as 0.0. For example, a null
            // or 0.0 tip hides both tip views, while 5.0 leaves "5.0元加急费" shown.
            if (orderBean.data.tipMoney ?: 0.0 <= 0.0) {
                findViewById<TextView>(R.id.tv_money_cargo).gone()
                findViewById<TextView>(R.id.tv_pay_result_small_money).gone()
            }
            // cargoType "1" gets the ordinary-item label; any other value, null included, gets the
            // valuable-item label, followed by peopleNumber.
            var type = if (orderBean.data.cargoType == "1") "普通小件X" else "贵重物品X"
            findViewById<TextView>(R.id.tv_tv_num_cargo).text = type + orderBean.data.peopleNumber
            findViewById<TextView>(R.id.tv_people_cargo).text =
                orderBean.data.nickName + "-" + orderBean.data.phone
            findViewById<TextView>(R.id.tv_show_pay_over).visible()
            findViewById<TextView>(R.id.tv_pay_result_money).text =
                "￥" + orderBean.data.orderMoney
            findViewById<TextView>(R.id.tv_pay_result_small_money).text =
                "其中含加急费用：¥" + (orderBean.data.tipMoney ?: 0.0).toString()

            // For example, orderState 8 gives "需补差价", while a code outside 1–12 leaves an empty
            // title.
            setTitleText(getSmallStatue(orderBean.data.orderState))
        }

    }

    private fun addSocketLisener() {
        MyApplication.addOrderView(object : MyApplication.OrderStatueView {
            override fun orderInfo(data: OrderSimpleData?) {
                if (data!=null&&data.status==8){
                    Handler(Looper.getMainLooper()).post{
                        orderBean.data.orderState=8
                        showUi(orderBean)
                    }
                }
            }
        })
    }

    // Polls the order state and re-schedules itself every 3 seconds while a handler is set
    fun checkOrderStatue() {
        val map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        callNet(this, false, Api.orderStateSocket, map) {
            var data = Gson().fromJson(it,OrderSimpleData::class.java)
            if (data!=null&&data.status==8){
                orderBean.data.orderState=8
                showUi(orderBean)
            }
        }
        // The next poll is scheduled right after the request is sent, not when it returns, so
        // requests go out every 3 seconds whatever the response time; with a null handler the poll
        // runs only once.
        handler?.postDelayed({
            checkOrderStatue()
        }, 3 * 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message, which stops the
        // checkOrderStatue loop.
        handler?.removeCallbacksAndMessages(null)
    }

    fun showPayResultText(it: OrderBean, statue: Int) {
        findViewById<LinearLayout>(R.id.ll_pay_result).visible()
        // Only statuses 6 and 7 count as awaiting payment; any other value, for example 8, shows
        // as paid and completed.
        if (6 > statue || 7 < statue) {
            findViewById<TextView>(R.id.tv_pay_result_title).text = "乘客已支付"
            setTitleText("已完成")
        } else {
            findViewById<TextView>(R.id.tv_pay_result_title).text = "待乘客支付"
            setTitleText("待支付")
        }
        findViewById<TextView>(R.id.tv_pay_result_money).text = "￥" + it.data.orderMoney
        // Type "1" turns the small-money line into a link to MajorMoneyDetailActivity with the
        // same id and type. Type "2" shows the tip as a red-packet amount, and other types leave
        // the text unchanged.
        when (orderType) {
            "1" -> {
                findViewById<TextView>(R.id.tv_pay_result_small_money).text = "查看收费明细"

                findViewById<TextView>(R.id.tv_pay_result_small_money).clickDelay {
                    startActivity<MajorMoneyDetailActivity>(
                        "orderId" to orderId,
                        "orderType" to orderType
                    )
                }
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_pay_result_small_money).text =
                    "其中含红包费用：¥" + it.data.tipMoney.toString()

            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Both events are posted after super.onBackPressed() has started finishing the activity,
        // with code 11022 first and then 11021.
        EventBus.getDefault().post(BaseEvent(11022))
        EventBus.getDefault().post(BaseEvent(11021))
    }

    /**
     * Maps order state codes 1 to 12 to their Chinese status labels, and returns an empty string
     * for any other code.
     */
    private fun getSmallStatue(state: Int): String {
        return when (state) {
            1 -> {
                "待接单"
            }
            2 -> {
                "待出发"
            }
            3 -> {
                "待到达预约地点"
            }
            4 -> {
                "待取货"
            }
            5 -> {
                "送货中"
            }
            6 -> {
                "已送达"
            }
            7 -> {
                "待支付"
            }
            8 -> {
                "需补差价"
            }
            9 -> {
                "已取货"
            }
            10 -> {
                "已取消"
            }
            11 -> {
                "改派中"
            }
            12 -> {
                "已支付差价"
            }
            else -> ""
        }
    }


}
