/*
 * Adapts a no-argument failure callback to a string callback, ignoring the string.
 */
package com.example.flyhorse.ui.main

internal class StatueClickFail(private val clickFail: () -> Unit): (String) -> Unit {
    override fun invoke(data: String) {
        clickFail()
    }

}
