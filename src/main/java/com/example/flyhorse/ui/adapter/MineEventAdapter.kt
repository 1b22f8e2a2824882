/*
 * Binds event rows into item_mine_event, showing the carryOut and content text.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.visible
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.EventBean
import kotlinx.android.synthetic.main.item_mine_event.view.*

class MineEventAdapter : BaseRvAdapter<EventBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: EventBean.DataBean?) {
        if (holder != null) {
            // The item is asserted non-null; an empty carryOut hides its text view, and the else
            // shows it again on recycled rows.
            if (item!!.carryOut.isEmpty()) {
                holder.itemView.tv_content.gone()
            } else {
                holder.itemView.tv_content.visible()

            }
            // The text is set even when the view is hidden.
            holder.itemView.tv_content.text = item.carryOut
            holder.itemView.tv_over.text = item.content
        }
    }

    override fun getLayoutResId(viewType: Int) = R.layout.item_mine_event
}
