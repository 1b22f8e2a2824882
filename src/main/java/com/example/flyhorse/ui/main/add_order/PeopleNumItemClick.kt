/*
 * Item-click listener for the passenger-count list. It stores the tapped position as the adapter's
 * selection, then makes every row rebind against the new value.
 */
package com.example.flyhorse.ui.main.add_order

import android.view.View
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.ui.adapter.PopPeopleNUmAdapter

class PeopleNumItemClick(private val popPeopleNumAdapter: PopPeopleNUmAdapter):BaseRvAdapter.OnItemClickListener{
    override fun onItemClick(view: View, position: Int) {
        popPeopleNumAdapter.selectPosition = position
        popPeopleNumAdapter.notifyDataSetChanged()
    }
}
