/*
 * Small helpers reached through the object itself or through getInstans(): one opens the dialer,
 * the other hides the soft keyboard.
 */
package com.example.flyhorse.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager

object MyUtils {
    fun getInstans() = this

    /** Opens the dialer with [phone] filled in (the user still confirms the call). */
    fun CallPhone(context: Context, phone: String?) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}")))
    }

    /**
     * Uses the view's window token, so the view should be attached to the window that holds the
     * keyboard.
     */
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
