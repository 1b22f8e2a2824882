package com.example.flyhorse.ui.main

import android.view.View

import com.example.flyhorse.utils.EasePopup.EasyPopup

import kotlin.jvm.internal.Ref

internal class DismissPopupClickListener(private val pop: Ref.ObjectRef<EasyPopup>) : View.OnClickListener {
    override fun onClick(view: View) {
        // The popup is read at click time, so the ref must be set before any click.
        pop.element!!.dismiss()
    }

}
