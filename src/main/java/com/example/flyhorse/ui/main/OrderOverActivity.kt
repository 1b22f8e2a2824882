/*
 * Shows the summary of one finished or cancelled order and keeps it current while payment is
 * pending. setContentView hides the cancel, pay-result and pay-over views and clears the
 * application's current order type and id. initView then fetches the order by the intent's orderId
 * and orderType, stores it in orderBean and calls showUi. showUi fills the common fields and picks
 * the shown block by orderState. For states 6 and 7 with a payManner other than 2, it registers a
 * listener with MyApplication; when that listener reports status 8, it sets the state to 8 and
 * re-renders.
 */
package com.example.flyhorse.ui.main

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.doubleOne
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

class OrderOverActivity : MyBaseActivity() {

    /**
     * Set only when the queryOrderInfo response arrives. The socket listener and checkOrderStatue
     * dereference it, so they must not fire before that response.
     */
    lateinit var orderBean: OrderBean
    /**
     * Null when the extra is absent; then both the "1" and "2" checks fail, so the tip line stays
     * visible and the small-money line is left untouched.
     */
    val orderType: String? by lazy {
        intent.getStringExtra("orderType")
    }
    val orderId: String? by lazy {
        intent.getStringExtra("orderId")
    }
    var handler: Handler? = null
    override fun setContentView() {
        setContentView(R.layout.activity_order_over)
        val ll_order_cancel = findViewById<LinearLayout>(R.id.ll_order_cancel)
        ll_order_cancel.gone()
        // Clearing these marks that no order is current once this screen opens.
        MyApplication.setCurrentOrderType("")
        MyApplication.setCurrentOrderId("")
        // The pay-result block and pay-over text start hidden; showUi shows only the one that
        // matches the order's state and payManner.
        val ll_pay_result = findViewById<LinearLayout>(R.id.ll_pay_result)
        ll_pay_result.gone()
        val tv_show_pay_over = findViewById<TextView>(R.id.tv_show_pay_over)
        tv_show_pay_over.gone()

    }

    override fun setOnclick() {
    }

    override fun initView() {
        val map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType

        // The response JSON is parsed with the base class's gson; its result is kept for later
        // state updates.
        callNet(this, Api.queryOrderInfo, map) {
            orderBean = gson.fromJson(it, OrderBean::class.java)
            showUi(orderBean)

        }
    }

    /**
     * Can run more than once, after a status-8 update. Repeat calls overwrite text but never hide
     * again a block shown by an earlier call.
     */
    internal fun showUi(orderBean: OrderBean?) {
        if (orderBean == null)
            return
        val tv_name = findViewById<TextView>(R.id.tv_name)
        tv_name.text = orderBean.data.nickName
        val tv_car_num = findViewById<TextView>(R.id.tv_car_num)
        tv_car_num.text = "${orderBean.data.historyNum}次乘车"
        val iv_phone = findViewById<ImageView>(R.id.iv_phone)
        iv_phone.visible()
        iv_phone.clickDelay {
            MyUtils.getInstans().CallPhone(this, orderBean.data.phone)
        }
        val tv_time = findViewById<TextView>(R.id.tv_time)
        tv_time.text = orderBean.data.travelTime

        val tv_start_address = findViewById<TextView>(R.id.tv_start_address)
        tv_start_address.text = orderBean.data.startAddress

        val tv_end_address = findViewById<TextView>(R.id.tv_end_address)
        tv_end_address.text = orderBean.data.endAddress
        val tv_red_money = findViewById<TextView>(R.id.tv_red_money)
        tv_red_money.text = orderBean.data.tipMoney.toString() + "元红包"
        // The tip line is hidden for orderType "1" only.
        if (orderType == "1")
            tv_red_money.gone()
        // States outside 6 to 11 keep just the common fields and set no title.
        when (orderBean.data.orderState) {
            6, 7 -> {
                if (orderBean.data.payManner == 2) {
                    val tv_show_pay_over = findViewById<TextView>(R.id.tv_show_pay_over)
                    tv_show_pay_over.visible()
                    setTitleText("已完成")
                } else {
                    // Only this branch registers the listener. The re-render for state 8 goes
                    // through the 8, 9 branch, so it does not register a second time.
                    addSocketLisener()
                    showPayResultText(orderBean, orderBean.data.orderState)
                }
            }
            8, 9 -> {
                if (orderBean.data.payManner == 2) {
                    val tv_show_pay_over = findViewById<TextView>(R.id.tv_show_pay_over)
                    tv_show_pay_over.visible()
                    setTitleText("已完成")
                } else
                    showPayResultText(orderBean, orderBean.data.orderState)
            }
            10, 11 -> {
                val ll_order_cancel = findViewById<LinearLayout>(R.id.ll_order_cancel)
                ll_order_cancel.visible()
                setTitleText("已取消")
                iv_phone.gone()
                val tv_cancel_to = findViewById<TextView>(R.id.tv_cancel_to)
                tv_cancel_to.text = orderBean.data.cancelUser
                val tv_cancel_money = findViewById<TextView>(R.id.tv_cancel_money)
                // cancelPayMoney is formatted by doubleOne before the currency suffix is added.
                tv_cancel_money.text = "${doubleOne(orderBean.data.cancelPayMoney)}元"
                val tv_cancel_result = findViewById<TextView>(R.id.tv_cancel_result)
                tv_cancel_result.text = orderBean.data.cancelReason
                val tv_cancel_s = findViewById<TextView>(R.id.tv_cancel_s)
                tv_cancel_s.text = orderBean.data.cancelRemark
                // A null or empty remark is replaced with a placeholder text.
                if (orderBean.data.cancelRemark.isNullOrEmpty()) {
                    tv_cancel_s.text = "无"
                }
            }
        }

    }

    // Waits for the socket to report that the passenger has paid
    private fun addSocketLisener() {
        MyApplication.addOrderView(object : MyApplication.OrderStatueView {
            override fun orderInfo(data: OrderSimpleData?) {
                if (data?.status == 8) {
                    // The callback may come from a non-UI thread, so the state change and
                    // re-render are posted to the main looper.
                    Handler(Looper.getMainLooper()).post {
                        orderBean.data.orderState = 8
                        showUi(orderBean)
                    }
                }
            }
        })
    }

    // Queries the order state and polls again every 3 seconds while a handler is set
    fun checkOrderStatue() {
        val map = getMapByAny()
        map["orderId"] = orderId
        map["orderType"] = orderType
        callNet(this, false, Api.orderStateSocket, map) {
            // The safe call guards against fromJson returning null, as Gson does for an empty
            // body.
            val data = Gson().fromJson(it, OrderSimpleData::class.java)
            if (data?.status == 8) {
                orderBean.data.orderState = 8
                showUi(orderBean)
            }
        }
        // Reschedules regardless of the response. The poll repeats every 3000 ms for as long as
        // handler is non-null.
        handler?.postDelayed({
            checkOrderStatue()
        }, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending callback, so the self-rescheduling poll stops with the activity.
        handler?.removeCallbacksAndMessages(null)
    }

    fun showPayResultText(orderBean: OrderBean, statue: Int) {
        val ll_pay_result = findViewById<LinearLayout>(R.id.ll_pay_result)
        ll_pay_result.visible()
        // Any status outside 6 to 7 counts as paid. For example, 8 gives the paid title, while 6
        // or 7 gives the awaiting-payment title.
        if (6 > statue || 7 < statue) {
            val tv_pay_result_title = findViewById<TextView>(R.id.tv_pay_result_title)
            tv_pay_result_title.text = "乘客已支付"
            setTitleText("已完成")
        } else {
            val tv_pay_result_title = findViewById<TextView>(R.id.tv_pay_result_title)
            tv_pay_result_title.text = "待乘客支付"
            setTitleText("待支付")
        }
        val tv_pay_result_money = findViewById<TextView>(R.id.tv_pay_result_money)
        tv_pay_result_money.text = "￥${orderBean.data.orderMoney}"
        // For "1", the small line becomes a link to MajorMoneyDetailActivity with the same id and
        // type. For "2", it shows the tip amount. Other values leave it as the layout defines it.
        when (orderType) {
            "1" -> {
                val tv_pay_result_small_money = findViewById<TextView>(R.id.tv_pay_result_small_money)
                tv_pay_result_small_money.text = "查看收费明细"
                tv_pay_result_small_money.clickDelay {
                    startActivity<MajorMoneyDetailActivity>("orderId" to orderId, "orderType" to orderType)
                }
            }
            "2" -> {
                val tv_pay_result_small_money = findViewById<TextView>(R.id.tv_pay_result_small_money)
                tv_pay_result_small_money.text = "其中含红包费用：¥${orderBean.data.tipMoney}"
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Both events are posted after the default back handling, one after the other in this
        // order.
        EventBus.getDefault().post(BaseEvent(11022))
        EventBus.getDefault().post(BaseEvent(11021))
    }
}
