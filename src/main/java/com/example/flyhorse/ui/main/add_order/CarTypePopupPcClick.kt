/*
 * Function object for the popup's 不包车 choice. It sets the activity's travel mode, updates the
 * label and shows the seat row, then dismisses the popup.
 */
package com.example.flyhorse.ui.main.add_order

import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.utils.visible
import com.example.flyhorse.R
import com.example.flyhorse.utils.EasePopup.EasyPopup

internal class CarTypePopupPcClick(private val parent: CarTypePopupAction,
                           private val pop: EasyPopup) : () -> Unit {
  /**
   * travelMode 1 makes SubmitOrderClick require a seat number, and showing the seat row lets the user
   * pick one.
   */
  override fun invoke() {
    parent.activity.travelMode = 1
    parent.activity.findViewById<TextView>(R.id.tv_car_type).text = "不包车"
    parent.activity.findViewById<LinearLayout>(R.id.ll_select_number).visible()
    // Dismissed last, so the label and seat row are already updated when the popup goes.
    pop.dismiss()
  }
}
