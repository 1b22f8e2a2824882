/*
 * Shows each LineBean.DataBeanX as an item_line row with only its name filled in.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import android.widget.TextView

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.LineBean

class LineAdapter : BaseRvAdapter<LineBean.DataBeanX>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: LineBean.DataBeanX?) {
        // The non-null assertion makes a null list entry throw when bound.
        holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text = item!!.name
    }

    override fun getLayoutResId(viewType: Int): Int {
        return R.layout.item_line

    }
}
