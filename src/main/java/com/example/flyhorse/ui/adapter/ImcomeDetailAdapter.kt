/*
 * Binds activity income records into the shared item_money_detail row. The amount carries a fixed
 * plus sign, mirroring the minus in DelMoneyDetailAdapter.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import cn.sinata.xldutils.utils.doubleTwo
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.InComeDetailBean
import kotlinx.android.synthetic.main.item_money_detail.view.*

/** Activity income: name, time, amount. */
class ImcomeDetailAdapter : BaseRvAdapter<InComeDetailBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: InComeDetailBean.DataBean?) {
        if (holder != null) {
            // Items must be non-null, because item!! throws otherwise.
            holder.itemView.tv_title.text = item!!.name
            holder.itemView.tv_time.text = item.insertTime
            holder.itemView.tv_money.text = "+¥${item.money.doubleTwo()}"
        }
    }

    override fun getLayoutResId(viewType: Int) = R.layout.item_money_detail
}
