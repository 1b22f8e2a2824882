/*
 * Adds each timer tick to the starting waitTime, so 120 plus tick 3 passes 123 to click; a null
 * tick throws.
 */
package com.example.flyhorse.ui.main

import io.reactivex.functions.Consumer

class RefreshTimeConsumer (private val waitTime: Int, private val click: (Int) -> Unit)
    : Consumer<Long>{
    override fun accept(tick: Long?) {
        click( (waitTime + tick!!).toInt())
    }


}
