/*
 * Shows the fee breakdown for one order and lets the user confirm it, optionally adding crossing
 * and parking fees. When the view is set up, the order id and type from the intent are sent to
 * queryMoneyInfo, and showUi fills the labels from the parsed reply. Tapping tv_sure sends both
 * ids to confirmFees. On success it posts an event, closes this screen and opens OrderOverActivity
 * with the same ids.
 */
package com.example.flyhorse.ui.main.major

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.bean.MajorMoneyBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.main.OrderOverActivity

import kotlinx.android.synthetic.main.activity_sure_money.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class MajorSureMoneyActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_sure_money)
    }
    /**
     * Both extras are read lazily on first use and can be null if the launching intent lacks them;
     * they go unchanged into every request and into the next screen.
     */
    val orderType by lazy { intent.getStringExtra("orderType") }
    val orderId by lazy { intent.getStringExtra("orderId") }
    override fun initView() {
        setTitleText("确认费用")
        callorderMoney()
    }

    private fun callorderMoney() {
            val p = getMapByAny()
            p["orderId"] = orderId
            p["orderType"]=orderType
            callNet(this, false, Api.queryMoneyInfo, p) {
                        val bean = gson.fromJson(it, MajorMoneyBean::class.java)
                        showUi(bean)
                    }
        }

    /**
     * A null bean leaves the labels as laid out. Otherwise each name label embeds its quantity and
     * each amount gets 元, e.g. mileage 12 and mileageMoney 30 show 里程费（12）公里 and 30元.
     */
    private fun showUi(bean: MajorMoneyBean?) {
        if (bean != null) {
            tv_start_money.text = "${bean.data.startMoney}元"
            tv_wait_name.text = "等待费（${bean.data.wait}）分钟"
            tv_wait_money.text = "${bean.data.waitMoney}元"
            tv_mileage_name.text = "里程费（${bean.data.mileage}）公里"
            tv_mileage_money.text = "${bean.data.mileageMoney}元"
            tv_time_name.text = "时长费（${bean.data.duration}）分钟"
            tv_time_money.text = "${bean.data.durationMoney}元"
            tv_long_distance_name.text = "远途费（${bean.data.longDistance}）公里"
            tv_long_distance_money.text = "${bean.data.longDistanceMoney}元"
            tv_all_money.text = "￥${bean.data.orderMoney}"
        }
    }

    override fun setOnclick() {
        tv_sure.clickDelay {
            sureMoneyCall()
        }
    }

    private fun sureMoneyCall() {
            val p = getMapByAny()
            p["orderId"] = orderId
            p["orderType"]=orderType
            // type is always 1 from this screen.
            p["type"] = 1
            // Extra fees are added only when their fields hold text, so blank fields send no
            // crossingFee or parkingFee key at all.
            if(!et_long_go_money.getContent().isNullOrEmpty()){
                p["crossingFee"] = et_long_go_money.getContent()
            }
            if(!et_stop_car_money.getContent().isNullOrEmpty()){
                p["parkingFee"] = et_stop_car_money.getContent()
            }
            callNet(this, false, Api.confirmFees, p) {
                        // event code 11021: fees confirmed
                        EventBus.getDefault().post(BaseEvent(11021))
                        // Finishing first keeps this screen off the back stack once the order
                        // summary opens.
                        finish()
                        startActivity<OrderOverActivity>("orderId" to orderId,"orderType" to orderType)
                    }
        }

}
