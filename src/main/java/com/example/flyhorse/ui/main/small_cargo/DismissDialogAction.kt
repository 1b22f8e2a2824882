package com.example.flyhorse.ui.main.small_cargo

import android.app.Dialog

/**
 * Dismisses the dialog it was built with.
 */
internal class DismissDialogAction(private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
