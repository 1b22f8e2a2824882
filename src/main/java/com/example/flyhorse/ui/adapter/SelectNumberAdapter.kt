/*
 * Seat grid. data holds the seat names and the caller fills haveContent with the names already
 * taken. Taps toggle row positions in selectPosition, and peopleStr and peopleStrAll turn the
 * picks into text.
 */
package com.example.flyhorse.ui.adapter

import android.view.View

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder

import kotlinx.android.synthetic.main.item_select_number.view.*

/** Seat picker: data = seat names, haveContent = seats already taken, selectPosition = picked rows. */
class SelectNumberAdapter : BaseRvAdapter<String>() {
    // Matched by seat name, not position, so its entries must use the same strings as data.
    val haveContent = mutableListOf<String>()
    // Stores row positions in tap order. The text getters sort them, so picking positions 2 then 0
    // of ["1","2","3"] still gives "1,3".
    val selectPosition = mutableListOf<Int>()

    /** Picked seat names joined by ",", e.g. "1,3" (sent as seatNumber). */
    val peopleStr: String get() = selectPosition.sorted().joinToString(",") { data[it] }

    /** Picked seats as shown on the order form, e.g. "1号、3号". */
    val peopleStrAll: CharSequence get() = selectPosition.sorted().joinToString("、") { data[it] + "号" }

    init {
        setOnItemClickListener { _, position ->
            if (data[position] in haveContent) {
                toast("该座位已被预订")
            } else {
                // Kotlin's remove takes a value here (removeAt is the index form) and returns
                // false when the position was absent, so this one line toggles the pick.
                if (!selectPosition.remove(position)) selectPosition.add(position)
                // Redraws every row, since backgrounds depend on selectPosition.
                notifyDataSetChanged()
            }
        }
    }

    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: String?) {
        if (holder != null) {
            holder.itemView.tv_seat.text = item
            holder.itemView.tv_seat.setBackgroundResource(
                when {
                    // A taken seat is grey even if its position is also in selectPosition.
                    item!! in haveContent -> R.color.gray_93
                    holder.adapterPosition in selectPosition -> R.color.main_color_orange
                    else -> R.color.white
                }
            )
        }
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_select_number
}
