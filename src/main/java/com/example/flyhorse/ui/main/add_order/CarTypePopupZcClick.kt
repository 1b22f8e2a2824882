/*
 * Handles the second option in the car-type popup. It sets the activity's travelMode to 2, writes
 * a fixed label into the car-type field, closes the popup and hides the passenger-count row.
 */
package com.example.flyhorse.ui.main.add_order

import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.utils.gone
import com.example.flyhorse.R
import com.example.flyhorse.utils.EasePopup.EasyPopup

class CarTypePopupZcClick(private val parent: CarTypePopupAction, private val pop: EasyPopup):()->Unit{
    override fun invoke() {
        parent.activity.travelMode = 2
        parent.activity.findViewById<TextView>(R.id.tv_car_type).text = "包车"
        pop.dismiss()
        parent.activity.findViewById<LinearLayout>(R.id.ll_select_number).gone()
    }
}
