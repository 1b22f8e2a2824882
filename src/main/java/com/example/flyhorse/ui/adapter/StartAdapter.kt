/*
 * Shows num rows of item_start with nothing bound to them; the count truncates num, so 3.7 gives 3
 * rows.
 */
package com.example.flyhorse.ui.adapter

import android.view.View

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder

class StartAdapter(val num: Double) : BaseRvAdapter<String>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: String?) {
    }

    override fun getDataItemCount(): Int {
        return num.toInt()
    }

    override fun getLayoutResId(viewType: Int): Int {
        return R.layout.item_start
    }

}
