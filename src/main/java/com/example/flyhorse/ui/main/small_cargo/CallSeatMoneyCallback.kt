/*
 * Wraps click as a (String) -> Unit callback and ignores the string argument.
 */
package com.example.flyhorse.ui.main.small_cargo

/** 差价 */
class CallSeatMoneyCallback(private val click: ()->Unit) : (String) -> Unit {
    override fun invoke(data: String) {
        click()
    }


}
