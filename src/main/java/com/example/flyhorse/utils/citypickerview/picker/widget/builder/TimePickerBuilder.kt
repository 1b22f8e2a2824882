/*
 * Collects a title, a button text, an allowed range and an initial date through chained setters.
 * build() then turns them into a DatePickerDialog that reports the chosen day to the
 * OnTimeSelectListener.
 */
package com.example.flyhorse.utils.citypickerview.picker.widget.builder

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import com.example.flyhorse.utils.citypickerview.picker.widget.listener.OnTimeSelectListener
import java.util.Calendar

/** Date picker (Android's DatePickerDialog); build() returns the dialog, show() opens it.
 *  Colours and line spacing are accepted for the callers but not applied. */
class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var title = ""
    private var submit = "确定"
    private var start: Calendar? = null
    private var end: Calendar? = null
    private var date: Calendar? = null

    fun setTitleText(text: String) = apply { title = text }
    fun setSubmitText(text: String) = apply { submit = text }
    fun setRangDate(start: Calendar?, end: Calendar?) = apply { this.start = start; this.end = end }
    fun setDate(date: Calendar?) = apply { this.date = date }
    fun setBgColor(color: Int) = this
    fun setCancelColor(color: Int) = this
    fun setSubmitColor(color: Int) = this
    fun setLineSpacingMultiplier(spacing: Float) = this

    fun build(): DatePickerDialog {
        val c = date ?: Calendar.getInstance()
        // The picked day is set on a fresh Calendar, so hour, minute and second are those of the
        // moment of picking; months stay 0-based, as the picker gives them.
        val dialog = DatePickerDialog(context, { v, y, m, d ->
            listener.onTimeSelect(Calendar.getInstance().apply { set(y, m, d) }.time, v)
        }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        // Each end of the range applies only when it is set; a null end leaves the picker
        // unbounded on that side.
        start?.let { dialog.datePicker.minDate = it.timeInMillis }
        end?.let { dialog.datePicker.maxDate = it.timeInMillis }
        if (title.isNotEmpty()) dialog.setTitle(title)
        // Relabels the positive button and passes the dialog itself as the handler, so
        // DatePickerDialog's own click handling calls the date callback above.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, submit, dialog)
        return dialog
    }
}
