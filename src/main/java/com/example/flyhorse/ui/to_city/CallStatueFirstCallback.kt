/*
 * String callback that discards its argument and runs the wrapped click function.
 */
package com.example.flyhorse.ui.to_city

internal class CallStatueFirstCallback(private val click: () -> Unit) :
    (String) -> Unit {
    override fun invoke(data: String) {
        click()

    }

}
