/*
 * Adapts a no-argument action into a callback that ignores its String.
 */
package com.example.flyhorse.ui.main.small_cargo

internal class SendCodeCallback(
    private val function: () -> Unit
) : (String) -> Unit {
    override fun invoke(data: String) {
        function()
    }
}
