/*
 * Shows each bank card's bank name and number in a popup list row, without the delete or change
 * actions of the full card list.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.CardListBean
import kotlinx.android.synthetic.main.item_card_list_pop.view.*

class CardListPopAdapter : BaseRvAdapter<CardListBean.DataBean>(){

    // A null holder skips binding entirely.
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: CardListBean.DataBean?) {
        if (holder!=null){
            holder.itemView.tv_card_name.text = item!!.bank
            holder.itemView.tv_card_num.text = item.code
        }
    }

    override fun getLayoutResId(viewType: Int): Int {
        return R.layout.item_card_list_pop
    }
}
