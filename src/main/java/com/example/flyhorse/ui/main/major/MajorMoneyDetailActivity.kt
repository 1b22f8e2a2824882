/*
 * Shows the fee breakdown for one order. It reads the order id and type from the launching intent
 * and requests the amount details from the server when the view is set up. The reply is parsed
 * into MajorMoneyBean, and each charge is written into the layout. Rows whose value is zero are
 * hidden.
 */
package com.example.flyhorse.ui.main.major

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.bean.MajorMoneyBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny

class MajorMoneyDetailActivity : MyBaseActivity() {
    /**
     * This is read lazily, on first use while the request is built. It is null if the intent lacks
     * the extra, and that null goes into the request params unchanged.
     */
    val orderType: String? by lazy {
        intent.getStringExtra("orderType")
    }

    val orderId: String? by lazy {
        intent.getStringExtra("orderId")
    }

    override fun setContentView() {
        setContentView(R.layout.activity_major_money_detail)
    }

    override fun initView() {
        setTitleText("费用明细")
        // The request is sent each time initView runs, and setOnclick adds no handlers.
        callorderMoney()
    }

    override fun setOnclick() {

    }

    /**
     * callNet receives the params and a success callback. The reply string s is parsed by gson
     * into MajorMoneyBean and passed to showUi.
     */
    private fun callorderMoney() {
        val newParam = getMapByAny()
        newParam.put("orderId", orderId)
        newParam.put("orderType", orderType)
        callNet(
            this,
            false,
            Api.queryMoneyInfo,
            newParam,
            { s ->
                var bean = gson.fromJson<MajorMoneyBean>(
                    s,
                    MajorMoneyBean::class.java
                )
                showUi(bean)
            }
        )
    }

    /**
     * A null bean leaves every view in the layout as it is.
     */
    private fun showUi(bean: MajorMoneyBean?) {
        if (bean != null) {
            // Amounts are Doubles shown through toString, so 12.0 becomes "12.0元" and 12.5 becomes
            // "12.5元".
            findViewById<TextView>(R.id.tv_start_money).setText(bean.data.startMoney.toString() + "元")
            // Name labels embed the quantity, so a wait of 5.0 gives "等待费（5.0）分钟".
            findViewById<TextView>(R.id.tv_wait_name).setText("等待费（" + bean.data.wait + "）分钟")
            findViewById<TextView>(R.id.tv_wait_money).setText(bean.data.waitMoney.toString() + "元")
            findViewById<TextView>(R.id.tv_mileage_name).setText("里程费（" + bean.data.mileage + "）公里")
            findViewById<TextView>(R.id.tv_mileage_money).setText(bean.data.mileageMoney.toString() + "元")
            findViewById<TextView>(R.id.tv_time_name).setText("时长费（" + bean.data.duration + "）分钟")
            findViewById<TextView>(R.id.tv_time_money).setText(bean.data.durationMoney.toString() + "元")
            findViewById<TextView>(R.id.tv_long_distance_name).setText("远途费（" + bean.data.longDistance + "）公里")
            findViewById<TextView>(R.id.tv_long_distance_money).setText(bean.data.longDistanceMoney.toString() + "元")
            // Road toll and parking have no quantity label, and the total gets a leading currency
            // sign instead of a suffix.
            findViewById<TextView>(R.id.tv_long_go_money).setText(bean.data.roadTollMoney.toString() + "元")
            findViewById<TextView>(R.id.et_stop_car_money).setText(bean.data.parkMoney.toString() + "元")
            findViewById<TextView>(R.id.tv_all_money).setText("￥" + bean.data.orderMoney.toString())
            // A row is hidden only when its tested value is exactly 0.0. The waiting row tests the
            // minutes in wait rather than waitMoney, and the other rows test the money. So a 3.0
            // km trip with 0.0 mileageMoney hides its mileage row. The total row is never hidden.
            findViewById<RelativeLayout>(R.id.rl_start_num).setVisibility(if (bean.data.startMoney == 0.0) View.GONE else View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rl_wait_name).setVisibility(if (bean.data.wait == 0.0) View.GONE else View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rl_mileage_money).setVisibility(if (bean.data.mileageMoney == 0.0) View.GONE else View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rl_time_money).setVisibility(if (bean.data.durationMoney == 0.0) View.GONE else View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rl_long_distance_money).setVisibility(if (bean.data.longDistanceMoney == 0.0) View.GONE else View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rl_long_go_money).setVisibility(if (bean.data.roadTollMoney == 0.0) View.GONE else View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rl_stop_car_money).setVisibility(if (bean.data.parkMoney == 0.0) View.GONE else View.VISIBLE)
        }
    }

}
