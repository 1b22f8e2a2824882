package com.example.flyhorse.ui.to_city

import android.app.Dialog


/**
 * Dismisses the dialog it was built with.
 */
internal class DismissNumDialogAction(private val dialog: Dialog):()->Unit{
    override fun invoke() {
        dialog.dismiss()
    }
}
