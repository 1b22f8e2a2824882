/*
 * Shows dates as month and day with the 月 and 日 suffixes and highlights the row at selectPosition
 * in white on orange. getAllDate returns seven Calendars one day apart, starting at the given
 * calendar. No click handling lives here, so the highlight changes only when selectPosition is
 * assigned and the rows are rebound.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.utils.textColor

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder

import java.util.Calendar

class TimeSelectMineAdapter : BaseRvAdapter<Calendar>() {

    var selectPosition = 0

    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: Calendar?) {
        if (holder != null) {
            getWeekName(item!!)
            holder?.itemView?.findViewById<TextView>(R.id.tv_time)?.text =
                "${item.get(Calendar.MONTH) + 1}月${item.get(Calendar.DAY_OF_MONTH)}日"

            if (selectPosition == holder?.adapterPosition) {
                holder.itemView.findViewById<TextView>(R.id.tv_time).textColor(context, R.color.white)
                holder.itemView.findViewById<TextView>(R.id.tv_time)
                    .setBackgroundResource(R.color.main_color_orange)
            } else {
                holder?.itemView?.findViewById<TextView>(R.id.tv_time)
                    ?.textColor(context, R.color.black_333333)
                holder?.itemView?.findViewById<TextView>(R.id.tv_time)
                    ?.setBackgroundResource(R.color.white)
            }
        }

    }

    private fun getWeekName(calendar: Calendar): String {
        // A date counts as today when its day of the year equals the current one; any other date
        // gets its weekday label from the switch.
        if (calendar.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) return "今天"

        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            Calendar.SUNDAY -> "周日"
            else -> ""
        }
    }

    fun getAllDate(calendar: Calendar): MutableList<Calendar> {
        val dayTimeStamp = 24 * 60 * 60 * 1000
        val allData = mutableListOf<Calendar>()
        // i runs from 0 to 6, giving seven dates; the largest offset, 6 × 86,400,000 = 518,400,000
        // ms, still fits in Int before it widens to Long.
        for (i in 0..6) {
            val temp = Calendar.getInstance()
            val value = calendar.timeInMillis + i * dayTimeStamp
            temp.timeInMillis = value
            allData.add(temp)
        }
        return allData
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_time_select_mine
}
