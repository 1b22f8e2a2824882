/*
 * Discards the received String and invokes the stored click function on each call.
 */
package com.example.flyhorse.ui.to_city

internal class CallStatueSecondCallback(private val click: () -> Unit) :
    (String) -> Unit {
    override fun invoke(data: String) {
        click()

    }

}
