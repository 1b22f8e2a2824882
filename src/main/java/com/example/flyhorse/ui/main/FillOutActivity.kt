/*
 * Collects a fare and rejects input that is not positive or does not parse. It then posts orderId
 * and money to fillOutMoney and, on success, replaces itself with OrderOverActivity for the same
 * order.
 */
package com.example.flyhorse.ui.main

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny

import kotlinx.android.synthetic.main.activity_fill_out.*

import org.jetbrains.anko.startActivity

/**
 * Taxi order (type 2) in state 6: the driver types the fare, then the order awaits payment.
 */
class FillOutActivity : MyBaseActivity() {
    /**
     * orderId is sent to the server, while orderType is only forwarded to the next screen.
     */
    val orderId by lazy { intent.getStringExtra("orderId") }
    val orderType by lazy { intent.getStringExtra("orderType") }

    override fun setContentView() {
        setContentView(R.layout.activity_fill_out)
    }

    override fun initView() {
        setTitleText("填写车费")
    }

    override fun setOnclick() {
        tv_sure.clickDelay {
            val money = et_money.getContent()
            // Unparseable text counts as 0.0, so "abc", "" and "0" are all rejected while "12.5"
            // passes.
            if ((money.toDoubleOrNull() ?: 0.0) <= 0) {
                showToast("请输入正确的车费")
                return@clickDelay
            }
            val p = getMapByAny()
            p["orderId"] = orderId
            // Sent as the typed text, not the parsed number, so "12.50" reaches the server exactly
            // as written.
            p["money"] = money
            callNet(this, Api.fillOutMoney, p) {
                // The next screen gets the same two extras, and finish keeps this form off the
                // back stack.
                startActivity<OrderOverActivity>("orderId" to orderId, "orderType" to orderType)
                finish()
            }
        }
    }
}
