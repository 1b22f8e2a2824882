/*
 * Small dialog helpers. getDialog shows a dialog built from a layout, with no title and a
 * transparent background. getView returns that layout's root so callers can find its views. The
 * other helpers wrap an EasyPopup, a two-button AlertDialog and a city picker.
 */
package com.example.flyhorse.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog
import com.example.flyhorse.utils.EasePopup.EasyPopup
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.style.citypickerview.CityPickerView

object DialogUtil {
    /** Shows a dialog whose content is [layoutRes]; read its views through [getView]. */
    fun getDialog(context: Context, layoutRes: Int): Dialog {
        val dialog = Dialog(context)
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutRes)
        // The transparent window background lets only the layout's own background show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        return dialog
    }

    /**
     * android.R.id.content is the frame that holds the set layout, so its first child is the root
     * inflated from layoutRes.
     */
    fun getView(dialog: Dialog): View = dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

    /** Not shown yet: callers use showDown / showAsDropDownmain. */
    fun getPopupwindow(context: Context, layoutRes: Int) = EasyPopup(context, layoutRes)

    /**
     * Each button runs its callback, and the AlertDialog then dismisses itself.
     */
    fun getDelAndSureDialog(context: Context, message: String, onCancel: () -> Unit, onSure: () -> Unit) {
        AlertDialog.Builder(context).setMessage(message)
            .setNegativeButton("取消") { _, _ -> onCancel() }
            .setPositiveButton("确定") { _, _ -> onSure() }
            .show()
    }

    /**
     * Same two-button dialog with a no-op cancel, so only 确定 triggers an action.
     */
    fun showSureDialog(context: Context, message: String, onSure: () -> Unit) =
        getDelAndSureDialog(context, message, {}, onSure)

    /**
     * The chosen city is delivered only through the listener.
     */
    fun getCityDialog(context: Context, listener: OnCityItemClickListener) =
        CityPickerView().showCityPicker(context, listener)
}
