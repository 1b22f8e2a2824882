/*
 * Shows entries as item_line_class rows with a time and a status label whose text, colour and
 * click action depend on item.state. Tapping a state-2 or state-3 row sends a reservation request
 * for the day held in calendar. The callback given to callNet then changes the item's state in
 * memory and rebinds the list.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.textColor

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.LineClassBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.utils.DateUtil

import java.util.Calendar

class LineClassAdapter : BaseRvAdapter<LineClassBean.DataBean>() {
    /**
     * Day sent with each request, formatted as yyyy-MM-dd; it defaults to when the adapter is
     * created and callers can reassign it.
     */
    var calendar = Calendar.getInstance()
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: LineClassBean.DataBean?) {
        holder?.itemView?.findViewById<TextView>(R.id.tv_time)?.text = item!!.time
        when (item.state) {
            1 -> {
                holder?.itemView?.findViewById<TextView>(R.id.tv_statue)?.text = "不可预约"
                holder?.itemView?.findViewById<TextView>(R.id.tv_statue)
                        ?.textColor(context, R.color.gray_transcation_40)

                // State 1 gets a click handler with an empty body, so taps do nothing.
                holder?.itemView?.findViewById<TextView>(R.id.tv_statue)?.clickDelay {
                }
            }
            2 -> {
                holder?.itemView?.findViewById<TextView>(R.id.tv_statue)?.text = "已预约"
                holder?.itemView?.findViewById<TextView>(R.id.tv_statue)
                        ?.textColor(context, R.color.gray_transcation_40)
                holder?.itemView?.findViewById<TextView>(R.id.tv_statue)?.clickDelay {
                    reservation(2,item)
                }
            }
            3 -> {
                holder?.itemView?.findViewById<TextView>(R.id.tv_statue)?.text = "预约"
                holder?.itemView?.findViewById<TextView>(R.id.tv_statue)
                        ?.textColor(context, R.color.main_item_orange)
                holder?.itemView?.findViewById<TextView>(R.id.tv_statue)?.clickDelay {
                    reservation(1,item)
                }
            }
        }
    }

    /*
    type: 1.预约 2取消预约
     */
    private fun reservation(type: Int, item: LineClassBean.DataBean) {
        val map = getMapByAny()
        map["lineShiftId"] = item.id
        map["time"] = DateUtil.getTime("yyyy-MM-dd", calendar.timeInMillis)
        map["type"] = type
        context.callNet(Api.reservation, map) {
            // Example: booking (type 1) on a state-3 row moves it to 2, and cancelling (type 2)
            // moves it back to 3.
            if (type == 1) {
                item.state = 2
            }
            if (type == 2) {
                item.state = 3
            }
            // Rebinds every row so the new label, colour and click action appear.
            notifyDataSetChanged()

        }
    }

    override fun getLayoutResId(viewType: Int): Int {
        return R.layout.item_line_class

    }
}
