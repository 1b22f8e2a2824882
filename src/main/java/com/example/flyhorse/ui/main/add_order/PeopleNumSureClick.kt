/*
 * Confirms the passenger count chosen in the popup, shows it in the activity's count field, stores
 * it on the activity and closes the popup.
 */
package com.example.flyhorse.ui.main.add_order

import android.widget.TextView
import com.example.flyhorse.R
import com.example.flyhorse.ui.adapter.PopPeopleNUmAdapter
import com.example.flyhorse.utils.EasePopup.EasyPopup

class PeopleNumSureClick(
    private val parent: PeopleNumPopupAction,
    private val popPeopleNumAdapter: PopPeopleNUmAdapter,
    private val pop: EasyPopup
) :()->Unit{
    override fun invoke() {
        // selectPosition is zero-based. Position 2, for example, shows "3人" and stores
        // peopleNumber = 3.
        parent.activity.findViewById<TextView>(R.id.tv_select_people_num).text = "${popPeopleNumAdapter.selectPosition+1}人"
        parent.activity.peopleNumber = popPeopleNumAdapter.selectPosition+1
        pop.dismiss()
    }
}
