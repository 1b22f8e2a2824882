/*
 * Function object that only dismisses the popup it was built with.
 */
package com.example.flyhorse.ui.main.add_order

import com.example.flyhorse.utils.EasePopup.EasyPopup

class PeopleNumPopupDismiss(private val pop: EasyPopup):()->Unit{
    override fun invoke() {
        pop.dismiss()
    }
}
