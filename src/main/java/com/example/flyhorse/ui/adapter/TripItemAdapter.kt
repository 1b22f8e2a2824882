/*
 * Shows a list of cross-city trip orders as numbered rows with passenger details and a status
 * label chosen from orderState. The status label also acts as a "move up" button. It asks the
 * server to re-sort the order, then moves the item in the local list, posts an event with the new
 * index and redraws every row. Rows in states 6–9 open a completion screen when clicked. isShowAll
 * can limit the list to a single row.
 */
package com.example.flyhorse.ui.adapter

import android.view.View

import cn.sinata.xldutils.utils.callPhone
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.doubleTwo
import cn.sinata.xldutils.utils.setDrawableNull
import cn.sinata.xldutils.utils.setDrawableTop
import cn.sinata.xldutils.utils.textColor

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.OrderCityBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.to_city.CityOrderOverActivity

import kotlinx.android.synthetic.main.item_trip_item.view.*
import org.jetbrains.anko.startActivity
import org.greenrobot.eventbus.EventBus
import com.example.flyhorse.base.BaseEvent

class TripItemAdapter : BaseRvAdapter<OrderCityBean.CityDataBean>() {
    /**
     * When false, the adapter reports exactly one data row, whatever the list size.
     */
    var isShowAll = true

    override fun getDataItemCount(): Int {
        return if (isShowAll) {
            super.getDataItemCount()
        } else {
            1
        }
    }


    override fun getLayoutResId(viewType: Int): Int {
        return R.layout.item_trip_item
    }

    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: OrderCityBean.CityDataBean?) {
        if (holder != null) {

            // The first row gets no up-arrow icon, since it has no row above it.
            if (holder.adapterPosition == 0) {
                holder.itemView.tv_wait_up.setDrawableNull()
            } else {
                holder.itemView.tv_wait_up.setDrawableTop(R.mipmap.icon_top)
            }
            // Row numbers are 1-based, so position 0 shows "1".
            holder.itemView.tv_number.text = "${holder.adapterPosition + 1}"
            holder.itemView.tv_name.text = item!!.nickName
            holder.itemView.tv_time.text = item.travelTime_
            holder.itemView.tv_people_num.text = "${item.peopleNumber}人乘车"
            holder.itemView.tv_start_address.text = item.startAddress
            holder.itemView.tv_end_address.text = item.endAddress

            // The phone icon shows for states below 6 or above 10, e.g. 5 or 11. It is hidden for
            // 6–10.
            holder.itemView.iv_phone.visibility = if (6 > item.orderState || 10 < item.orderState) View.VISIBLE else View.GONE

            holder.itemView.iv_phone.clickDelay {
                context.callPhone(item.phone)
            }

            holder.itemView.tv_wait_up.clickDelay {
                // Blocks the move when this order is at state 5 or later and any order in the list
                // is still below 5. For example, tapping a state-5 row while another row is at
                // state 3 only shows a toast.
                if (data[holder.adapterPosition].orderState >= 5 && getCurrentIndexByNun(5)) {
                    toast("还有未上车的乘客")
                    return@clickDelay
                }

                // The move is allowed only if the row above is still below state 6, so the first
                // row always shows the toast.
                if (holder.adapterPosition - 1 >= 0 && data[holder.adapterPosition - 1].orderState < 6){
                    callChangeLocation(item.orderId) {
                        // The item is removed before getCurrentIndex runs. With states [6,5,4],
                        // tapping the last row gives [6,5], the index is 1, and the list becomes
                        // [6,4,5].
                        data.removeAt(holder.adapterPosition)
                        data.add(getCurrentIndex(), item)
                        // The index is computed again after insertion, so it points at the first
                        // row below state 6.
                        EventBus.getDefault().post(BaseEvent(11024,getCurrentIndex()))
                        notifyDataSetChanged()
                    }
                }else{
                    toast("无法操作")
                }

            }

            // The row click does nothing unless the delivered branch below gives it an action.
            holder.itemView.clickDelay {

            }

            // States not listed here leave the label text and color as they were last set.
            when (item.orderState) {
                2, 3, 4 -> {
                    holder.itemView.tv_wait_up.text = "待上车"
                    holder.itemView.tv_wait_up.textColor(context, R.color.color_F85460)
                }
                5 -> {
                    holder.itemView.tv_wait_up.text = "已上车"
                    holder.itemView.tv_wait_up.textColor(context, R.color.color_3590FA)
                }
                6, 7, 8,9 -> {
                    holder.itemView.tv_wait_up.text = "已送达"
                    holder.itemView.tv_wait_up.textColor(context, R.color.black)
                    holder.itemView.clickDelay {
                        context.startActivity<CityOrderOverActivity>(
                            "orderType" to 3,
                            "orderId" to item.orderId.toString(),
                            "seatNumber" to item.seatNumber,
                            "money" to item.payMoney.doubleTwo())
                    }
                }
                10 -> {
                    holder.itemView.tv_wait_up.text = "已取消"
                    holder.itemView.tv_wait_up.textColor(context, R.color.color_F85460)
                }
                11->{
                    holder.itemView.tv_wait_up.text = "改派中"
                    holder.itemView.tv_wait_up.textColor(context, R.color.color_F85460)
                }

            }
        }
    }


    //获取当前所在的坐标下标
    private fun getCurrentIndex(): Int {
        // Returns the first index whose state is below 6, or 0 when there is none.
        data.forEachIndexed { index, row ->
            if (row.orderState < 6) {
                return index
            }
        }

        return 0
    }

    //是否存在
    private fun getCurrentIndexByNun(num: Int): Boolean {
        // True as soon as any row's state is below num.
        data.forEachIndexed { index, row ->
            if (row.orderState < num) {
                return true
            }
        }
        return false
    }


    /**
     * Sends the orderId to the sort API; function runs from callNet's callback.
     */
    private fun callChangeLocation(orderId: Int, function: () -> Unit) {
        val map = getMapByAny()
        map["orderId"] = orderId
        context.callNet(Api.setOrderCrossCitySort, map) {
            function()
        }
    }


}
