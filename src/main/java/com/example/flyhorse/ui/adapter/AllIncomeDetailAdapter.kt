/*
 * Binds one day's income entry per row: the total amount, the date, the type name and up to five
 * fee breakdowns, each shown only when it is non-zero. Every fee row's visibility and both fee
 * labels are set on every bind, because RecyclerView reuses item views and would otherwise keep
 * the previous row's state. Logistics entries rename the fare and tip labels.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.visible
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.AllIncomeDetailBean
import kotlinx.android.synthetic.main.item_all_income_detail.view.*

class AllIncomeDetailAdapter : BaseRvAdapter<AllIncomeDetailBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: AllIncomeDetailBean.DataBean?) {
        if (holder != null) {
            holder.itemView.tv_money.text = "¥${item!!.amount}"
            holder.itemView.tv_time.text = item.day
            // Amounts print through Double.toString, so 12.5 shows as "12.5" and 10 shows as
            // "10.0".
            holder.itemView.tv_stop_car_money.text = item.data.parkMoney.toString()
            holder.itemView.tv_car_money.text = item.data.travelMoney.toString()
            // The rake is shown with a leading minus sign, so 3.0 becomes "-3.0".
            holder.itemView.tv_rank_money.text = "-" + item.data.rakeMoney.toString()
            holder.itemView.tv_use_money.text = item.data.tipMoney.toString()
            holder.itemView.tv_lu_money.text = item.data.roadTollMoney.toString()
            holder.itemView.tv_type.text = item.name.toString()

            // This is an exact comparison with 0.0, so a fee of 0.001 still shows its row.
            if (item.data.parkMoney == 0.0) holder.itemView.ll_stop_car_money.gone() else holder.itemView.ll_stop_car_money.visible()
            if (item.data.travelMoney == 0.0) holder.itemView.ll_car_money.gone() else holder.itemView.ll_car_money.visible()
            if (item.data.rakeMoney == 0.0) holder.itemView.ll_rank_money.gone() else holder.itemView.ll_rank_money.visible()
            if (item.data.tipMoney == 0.0) holder.itemView.ll_use_money.gone() else holder.itemView.ll_use_money.visible()
            if (item.data.roadTollMoney == 0.0) holder.itemView.ll_lu_money.gone() else holder.itemView.ll_lu_money.visible()

            // Logistics orders label the fees differently
            if (item.name == "同城小件物流" || item.name == "跨城小件物流"){
                holder.itemView.tv_car_money_name.text = "物流费用"
                holder.itemView.tv_small_money.text = "加急费用"
            }else{
                holder.itemView.tv_car_money_name.text = "车费"
                holder.itemView.tv_small_money.text = "小费"
            }
        }
    }

    override fun getLayoutResId(viewType: Int): Int {
        return R.layout.item_all_income_detail
    }


}
