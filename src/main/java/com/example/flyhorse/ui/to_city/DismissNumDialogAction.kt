package com.example.flyhorse.ui.to_city

import android.app.Dialog

import kotlin.jvm.internal.Ref

/**
 * Dismisses the dialog held in the ref, reading element when invoked rather than when built.
 */
internal class DismissNumDialogAction(private val dialog: Ref.ObjectRef<*>):()->Unit{
    override fun invoke() {
        (dialog.element as Dialog).dismiss()
    }
}
