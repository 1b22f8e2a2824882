/*
 * Shows a list of strings as toggleable rows and keeps the chosen rows as adapter positions in
 * click order. Binding reads selectPosition to draw the tick and the text color. A click adds or
 * removes the row's position and redraws only that row. getAllMode turns the stored positions into
 * a 1-based, comma-separated string.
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

class ServerModeAdapter : BaseRvAdapter<String>() {

    var array: ArrayList<String>? = null

    /**
     * Adapter positions of the selected rows, in the order they were clicked; a position appears
     * at most once because clicking a selected row removes it.
     */
    var selectPosition: MutableList<Int> = mutableListOf()

    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: String?) {
        // Each bind shows the row as selectPosition holds it: a selected row keeps its tick and
        // yellow text.
        val selected = selectPosition.contains(holder?.adapterPosition)
        holder?.itemView?.findViewById<ImageView>(R.id.iv_select)?.run { if (selected) visible() else gone() }
        holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.textColor(context, if (selected) R.color.main_yellow else R.color.black)
        holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text = item

        // The click changes this row's views directly instead of notifying the adapter, so the
        // change shows without a rebind.
        holder?.itemView?.setOnClickListener {
            if (selectPosition.contains(holder.adapterPosition)) {
                selectPosition.remove(holder.adapterPosition)
                holder.itemView.findViewById<ImageView>(R.id.iv_select).gone()
                holder.itemView.findViewById<TextView>(R.id.tv_name).textColor(context, R.color.black)
            } else {
                selectPosition.add(holder.adapterPosition)
                holder.itemView.findViewById<ImageView>(R.id.iv_select).visible()
                holder.itemView.findViewById<TextView>(R.id.tv_name).textColor(context, R.color.main_yellow)
            }
        }
    }

    // Selected positions as a comma-separated list of 1-based mode numbers
    fun getAllMode(): String {
        var mode = ""
        // Order follows selectPosition, not row order: clicking rows 2 then 0 gives [2, 0] and the
        // result "3,1". With nothing selected the loop never runs and the result is empty.
        for (i in selectPosition) {
            mode = if (i == selectPosition.first()) {
                mode + (i + 1)
            } else {
                "$mode,${i + 1}"
            }
        }
        return mode
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_server_mode
}
