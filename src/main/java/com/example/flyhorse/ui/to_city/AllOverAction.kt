/*
 * Zero-argument callback that calls allOver on the click handler's trip activity.
 */
package com.example.flyhorse.ui.to_city

internal class AllOverAction(private val clickHandler: OrderActionClick):()->Unit{
    override fun invoke() {
        clickHandler.tripActivity.allOver()

    }
}
