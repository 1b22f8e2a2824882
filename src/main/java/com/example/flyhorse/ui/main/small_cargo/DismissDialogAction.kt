package com.example.flyhorse.ui.main.small_cargo

import android.app.Dialog
import kotlin.jvm.internal.Ref

/**
 * Reads the dialog from the ref when invoked and throws if it is still null.
 */
internal class DismissDialogAction(private val dialog: Ref.ObjectRef<Dialog?>) : () -> Unit {
    override fun invoke() {
        dialog.element!!.dismiss()
    }
}
