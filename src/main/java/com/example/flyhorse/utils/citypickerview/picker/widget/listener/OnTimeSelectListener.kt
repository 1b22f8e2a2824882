/*
 * Single-method callback that receives a chosen date and the view that produced it, which may be
 * null.
 */
package com.example.flyhorse.utils.citypickerview.picker.widget.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}
