/*
 * Adds each Long tick to waitTime and passes the Int result to click; for example, waitTime 30 and
 * tick 5 give 35.
 */
package com.example.flyhorse.ui.to_city

import io.reactivex.functions.Consumer

internal class RefreshTimeConsumer<T>(private val waitTime: Int, private val click :(Int)->Unit):Consumer<Long>{
            override fun accept(tick: Long?) {
            val sum = waitTime + tick!!
            click(sum.toInt())

    }


        }
