/*
 * Closes the given popup whenever the view this listener is set on is clicked.
 */
package com.example.flyhorse.ui.main

import android.view.View

import com.example.flyhorse.utils.EasePopup.EasyPopup

internal class DismissPopupClickListener(private val pop: EasyPopup) : View.OnClickListener {
    override fun onClick(view: View) {
        pop.dismiss()
    }

}
