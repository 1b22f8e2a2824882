/*
 * Fills itself with person-count labels when constructed and colors one row as the current choice.
 * The caller changes selectPosition and must rebind for the highlight to move.
 */
package com.example.flyhorse.ui.adapter

import android.view.View

import cn.sinata.xldutils.utils.textColor

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder

import kotlinx.android.synthetic.main.item_pop_people_num.view.*

/** Rows "1人" .. "count人"; the row at selectPosition is highlighted. */
class PopPeopleNUmAdapter(count: Int) : BaseRvAdapter<String>() {
    // This is an index into data, not the person count: position 0 is "1人".
    var selectPosition = 0

    init {
        // For example, count 3 gives "1人", "2人", "3人". A count of 0 or less leaves the list empty.
        for (i in 1..count) data.add("${i}人")
    }

    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: String?) {
        if (holder != null) {
            holder.itemView.tv_num.text = item
            // The color comes from adapterPosition at bind time, so rows already on screen keep
            // their old color until they are rebound.
            holder.itemView.tv_num.textColor(context,
                if (holder.adapterPosition == selectPosition) R.color.main_yellow else R.color.black_333333)
        }
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_pop_people_num
}
