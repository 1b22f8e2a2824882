/*
 * Binds letter strings into item_letter_sity rows. The row whose adapter position equals
 * selectPosition gets white text on a button background, and all other rows get grey text on a
 * grey background.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.utils.textColor

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder

class LetterAdapter : BaseRvAdapter<String>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: String?) {
        holder?.itemView?.findViewById<TextView>(R.id.tv_letter)?.text = item
        // Both branches set the colour and the background, so a recycled row never keeps an old
        // highlight.
        if (holder?.adapterPosition == selectPosition) {
            holder?.itemView?.findViewById<TextView>(R.id.tv_letter)?.textColor(context,R.color.white)
            holder?.itemView?.findViewById<TextView>(R.id.tv_letter)?.setBackgroundResource(R.drawable.bg_event_btn_one)
        } else {
            holder?.itemView?.findViewById<TextView>(R.id.tv_letter)?.textColor(context,R.color.black_666666)
            holder?.itemView?.findViewById<TextView>(R.id.tv_letter)?.setBackgroundResource(R.drawable.bg_letter_gray_city)
        }
    }

    override fun getLayoutResId(viewType: Int): Int {
        return R.layout.item_letter_sity
    }

    /**
     * Starts at 0, so the first letter is highlighted; a new value shows only once the rows are
     * rebound.
     */
    var selectPosition = 0
}
