/*
 * Binds each plain string into the tv_name view of the item_server_mode row.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import android.widget.TextView
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder

/** Rows of ChangeCarActivity (one car description each; nothing fills it yet). Reuses the item_server_mode row. */
class ChangeCarAdapter : BaseRvAdapter<String>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: String?) {
        // The ?. chain skips binding instead of throwing when the holder or tv_name is absent.
        holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text = item
    }

    override fun getLayoutResId(viewType: Int) = R.layout.item_server_mode
}
