/*
 * Offsets each emitted RxJava tick by a fixed starting value.
 */
package com.example.flyhorse.ui.main.small_cargo

import io.reactivex.functions.Consumer

internal class RefreshTimeConsumer(
    private val waitTime: Int,
    private val click: (Int) -> Unit
) : Consumer<Long> {
    override fun accept(tick: Long) {
        // For example, waitTime 10 and tick 3 pass 13 to click.
        click((waitTime + tick).toInt())
    }
}
