/*
 * Builds the car-type popup from its layout and shows it over the add-order screen. Its backdrop
 * closes it, and each of its two options gets a handler holding this action and the popup.
 */
package com.example.flyhorse.ui.main.add_order

import cn.sinata.xldutils.utils.clickDelay
import com.example.flyhorse.R
import com.example.flyhorse.ui.DialogUtil
import kotlinx.android.synthetic.main.pop_select_type_to.view.*

class CarTypePopupAction(val activity: AddCityOrderActivity):()->Unit{
    override fun invoke() {
        val pop = DialogUtil.getPopupwindow(activity, R.layout.pop_select_type_to)
        pop.contentView.view_top_zc.clickDelay(CarTypePopupDismiss(pop))
        pop.contentView.tv_pc.clickDelay(CarTypePopupPcClick(this, pop))
        pop.contentView.tv_zc.clickDelay(CarTypePopupZcClick(this, pop))
        pop.showDown(activity.window.decorView)
    }

}
