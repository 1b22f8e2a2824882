/*
 * Opens the passenger-count popup on the add-order screen. If hasPeopleNum is -1, a toast is shown
 * and no popup opens. Otherwise hasPeopleNum is passed to the list adapter, and confirming hands
 * the selection to PeopleNumSureClick.
 */
package com.example.flyhorse.ui.main.add_order

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.utils.clickDelay
import com.example.flyhorse.R
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.ui.adapter.PopPeopleNUmAdapter
import android.widget.Toast
import kotlinx.android.synthetic.main.pop_select_car_num.view.*

class PeopleNumPopupAction(val activity: AddCityOrderActivity): () -> Unit{

    override fun invoke() {
        if (activity.hasPeopleNum==-1){
            Toast.makeText(activity,"请先选择班次",Toast.LENGTH_SHORT).show()
            return
        }
        val pop = DialogUtil.getPopupwindow(activity, R.layout.pop_select_car_num)
        // The RecyclerView lays out no rows until it has a layout manager.
        pop.contentView.recycler_view_people_num.layoutManager = LinearLayoutManager(activity)
        val popPeopleNumAdapter = PopPeopleNUmAdapter(activity.hasPeopleNum)
        pop.contentView.recycler_view_people_num.adapter = popPeopleNumAdapter
        // The first row starts selected, so confirming without a tap gives a count of 1.
        popPeopleNumAdapter.selectPosition = 0
        pop.contentView.view_top.clickDelay(PeopleNumPopupDismiss(pop))
        popPeopleNumAdapter.setOnItemClickListener(PeopleNumItemClick(popPeopleNumAdapter))
        // The confirm handler gets this action so it can reach the activity through parent.
        pop.contentView.tv_pop_sure_people_num.clickDelay(PeopleNumSureClick(this,popPeopleNumAdapter, pop))
        pop.showDown(activity.window.decorView)
    }

}
