/*
 * Binds one shift per row from SelectClassBean: the start time, the plate or a placeholder, and
 * the free seats.
 */
package com.example.flyhorse.ui.adapter

import android.view.View

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.SelectClassBean

import kotlinx.android.synthetic.main.item_select_class.view.*

/** Shifts of a line on a day: start time, car plate and free seats. */
class SelectClassAdapter : BaseRvAdapter<SelectClassBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: SelectClassBean.DataBean?) {
        if (holder != null) {
            holder.itemView.tv_time.text = item!!.startTime
            holder.itemView.tv_car_num.text = if (item.carLicensePlate.isNullOrEmpty()) "暂无车辆" else item.carLicensePlate
            // Uses the integer laveSeat, not the laveSeatNumber string. For example, 3 shows 余3座.
            holder.itemView.tv_seat.text = "余${item.laveSeat}座"
        }
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_select_class
}
