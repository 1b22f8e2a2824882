/*
 * Shows the details of one finished cross-city passenger. The seat number and fare come straight
 * from the intent and are blank if missing. The name and addresses are loaded from queryOrderInfo
 * using orderId and orderType.
 */
package com.example.flyhorse.ui.to_city

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.bean.OrderBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny

import kotlinx.android.synthetic.main.activity_city_order_over.*

/**
 * One delivered passenger of a cross-city trip. "orderType" comes as an Int (3) here.
 */
class CityOrderOverActivity : MyBaseActivity() {
    // Defaults to 3 when the extra is absent.
    val orderType by lazy { intent.getIntExtra("orderType", 3) }
    val orderId by lazy { intent.getStringExtra("orderId") }

    override fun setContentView() {
        setContentView(R.layout.activity_city_order_over)
    }

    override fun initView() {
        setTitleText("订单详情")
        tv_seat.text = "座位号：${intent.getStringExtra("seatNumber") ?: ""}"
        tv_money.text = "￥${intent.getStringExtra("money") ?: ""}"
        val p = getMapByAny()
        p["orderId"] = orderId
        p["orderType"] = orderType
        callNet(this, false, Api.queryOrderInfo, p) {
            val bean = gson.fromJson(it, OrderBean::class.java)
            tv_name.text = bean.data.nickName
            tv_start_address.text = bean.data.startAddress
            tv_end_address.text = bean.data.endAddress
        }
    }

    override fun setOnclick() {
    }
}
