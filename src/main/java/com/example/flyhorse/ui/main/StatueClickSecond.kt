/*
 * Wraps a no-argument callback as a string callback; the string is never read.
 */
package com.example.flyhorse.ui.main

internal class StatueClickSecond(private val click: () -> Unit): (String) -> Unit{
    override fun invoke(data: String) {
        click()
    }

}
