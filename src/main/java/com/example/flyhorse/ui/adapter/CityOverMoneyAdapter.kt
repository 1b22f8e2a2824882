/*
 * Binds each passenger's name, seat number and paid amount into the item_city_over_money row.
 */
package com.example.flyhorse.ui.adapter

import android.view.View

import cn.sinata.xldutils.utils.doubleTwo

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.OrderCityBean

import kotlinx.android.synthetic.main.item_city_over_money.view.*

/** One fare row per passenger in the cross-city summary. */
class CityOverMoneyAdapter : BaseRvAdapter<OrderCityBean.CityDataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: OrderCityBean.CityDataBean?) {
        if (holder != null) {
            // Items must be non-null, because item!! throws otherwise.
            holder.itemView.tv_name.text = item!!.nickName
            // A null seatNumber shows the label with an empty value, e.g. 座位号：.
            holder.itemView.tv_seat.text = "座位号：${item.seatNumber ?: ""}"
            holder.itemView.tv_money.text = "${item.payMoney.doubleTwo()}元"
        }
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_city_over_money
}
