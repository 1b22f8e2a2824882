/*
 * Adapts a no-argument function to a String callback, ignoring the string it receives.
 */
package com.example.flyhorse.ui.to_city

internal class CallChangeLocationCallback(private val function: () -> Unit) : (String) -> Unit {
    override fun invoke(data: String) {
        function()
    }
}
