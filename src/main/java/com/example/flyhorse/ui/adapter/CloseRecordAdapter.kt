/*
 * Binds withdrawal records into the item_money_detail row, which is shared with the income and
 * deduction lists. The title joins the bank name with a state label.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import cn.sinata.xldutils.utils.doubleTwo
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.CloseRecordBean
import kotlinx.android.synthetic.main.item_money_detail.view.*

/** Withdrawal records: bank, state, time, amount. */
class CloseRecordAdapter : BaseRvAdapter<CloseRecordBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: CloseRecordBean.DataBean?) {
        if (holder != null) {
            // Only states 1 and 2 have their own labels. Every other value, including 0 or an
            // unknown code, shows as rejected. For example, state 2 at bank X reads 提现至X（已到账）.
            val state = when (item!!.state) {
                1 -> "审核中"
                2 -> "已到账"
                else -> "已拒绝"
            }
            holder.itemView.tv_title.text = "提现至${item.bankName}（$state）"
            holder.itemView.tv_time.text = item.insertTime
            holder.itemView.tv_money.text = "¥${item.money.doubleTwo()}"
        }
    }

    override fun getLayoutResId(viewType: Int) = R.layout.item_money_detail
}
