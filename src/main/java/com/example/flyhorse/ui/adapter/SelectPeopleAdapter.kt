/*
 * Checkbox list of passengers. The checked order ids live in the adapter rather than in the rows,
 * so checks survive when rows are recycled.
 */
package com.example.flyhorse.ui.adapter

import android.view.View

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.OrderCityBean

import kotlinx.android.synthetic.main.item_select_people.view.*

/** Passengers of a cross-city trip, each with a check; selectIds() gives the checked order ids. */
class SelectPeopleAdapter : BaseRvAdapter<OrderCityBean.CityDataBean>() {
    // Insertion-ordered set: ids join in the order they were checked, and an id cannot appear
    // twice.
    private val checked = linkedSetOf<Int>()

    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: OrderCityBean.CityDataBean?) {
        if (holder != null) {
            val cb = holder.itemView.cb_people
            // The old listener must be removed before isChecked is set. Otherwise a recycled row's
            // listener would add or remove the previous item's id.
            cb.setOnCheckedChangeListener(null)
            cb.text = "${item!!.nickName}  ${item.peopleNumber}人\n${item.startAddress} → ${item.endAddress}"
            // The box is restored from the set, not from any state in the view.
            cb.isChecked = item.orderId in checked
            cb.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) checked.add(item.orderId) else checked.remove(item.orderId)
            }
        }
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_select_people

    /** The checked order ids joined by ",", e.g. "12,15"; empty when none. */
    fun selectIds(): String? = checked.joinToString(",")
}
