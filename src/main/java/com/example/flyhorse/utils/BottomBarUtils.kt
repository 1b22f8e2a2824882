/*
 * Looks up the system navigation bar's height in pixels from the platform's navigation_bar_height
 * dimension, for use in layout.
 */
package com.example.flyhorse.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

object BottomBarUtils {
    fun getInstans() = this

    /** The navigation bar height when the bar takes screen room (the window is shorter than the screen), else 0. */
    fun getNavigationBarHeightIfRoom(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        val real = DisplayMetrics()
        val shown = DisplayMetrics()
        display.getRealMetrics(real)
        display.getMetrics(shown)
        // For example, a real height of 2400 and a shown height of 2260 pixels mean the bar takes
        // room, so its height is returned.
        return if (real.heightPixels > shown.heightPixels) getNavigationBarHeight(activity) else 0
    }

    fun getNavigationBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // Returns 0 when the platform has no such dimension.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
