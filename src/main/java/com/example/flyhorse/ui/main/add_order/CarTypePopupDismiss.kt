/*
 * Function object that only dismisses the given popup when invoked.
 */
package com.example.flyhorse.ui.main.add_order

import com.example.flyhorse.utils.EasePopup.EasyPopup

internal class CarTypePopupDismiss(private val pop: EasyPopup) : () -> Unit {
  override fun invoke() {
    pop.dismiss()
  }
}
