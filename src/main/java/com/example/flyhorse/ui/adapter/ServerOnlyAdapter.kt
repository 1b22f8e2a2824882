/*
 * Shows car entries by name with one highlighted row, tracked by index in selectPosition. A click
 * stores that row's position and rebinds every row, which clears the old highlight. getSelectId
 * reads the entry at that index.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.textColor
import cn.sinata.xldutils.utils.visible

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.AllCarBean

class ServerOnlyAdapter : BaseRvAdapter<AllCarBean.DataBean>() {

    /**
     * Starts at 0, so the first row shows as selected before any click.
     */
    var selectPosition: Int = 0

    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: AllCarBean.DataBean?) {
        holder?.itemView?.findViewById<ImageView>(R.id.iv_select)?.gone()
        holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text = item!!.name
        if (selectPosition == holder?.adapterPosition) {
            holder.itemView.findViewById<ImageView>(R.id.iv_select).visible()
            holder.itemView.findViewById<TextView>(R.id.tv_name).textColor(context, R.color.main_yellow)
        } else {
            holder?.itemView?.findViewById<ImageView>(R.id.iv_select)?.gone()
            holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.textColor(context, R.color.black)
        }

        holder?.itemView?.setOnClickListener {
            selectPosition = holder.adapterPosition
            // Rebinding every row is what removes the tick from the previously selected row.
            notifyDataSetChanged()
        }
    }

    /**
     * Needs data to hold an item at selectPosition.
     */
    fun getSelectId(): AllCarBean.DataBean {
        return data[selectPosition]
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_server_mode
}
