/*
 * Binds evaluation rows into item_mine_eval: time and content text, a divider hidden on the first
 * row, and a horizontal nested list built by StartAdapter from the item's fraction.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.visible
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.EvalBean
import kotlinx.android.synthetic.main.item_mine_eval.view.*

class MineEvalAdapter : BaseRvAdapter<EvalBean.ListBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: EvalBean.ListBean?) {
        if (holder != null) {
            // Position 0 hides the divider so lines appear only between rows; the else restores it
            // on recycled views.
            if (holder.adapterPosition == 0) {
                holder.itemView.view_line.gone()
            } else {
                holder.itemView.view_line.visible()
            }
            holder.itemView.tv_time.text = item!!.insertTime
            holder.itemView.tv_content.text = item.content
            // A new layout manager and adapter are set on every bind.
            holder.itemView. rl_start.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            holder.itemView. rl_start.adapter = StartAdapter(item.fraction)
        }
    }

    override fun getLayoutResId(viewType: Int) = R.layout.item_mine_eval

}
