/*
 * Event passed on EventBus; the two-argument constructor sets code and type and leaves every text
 * empty.
 */
package com.example.flyhorse.base

/** EventBus message, told apart by its code (10001 ... 11024). */
class BaseEvent(val code: Int, val msg: String = "", val msgTwo: String = "", val msgthree: String = "", val type: Int = 0) {
    constructor(code: Int, type: Int) : this(code, "", "", "", type)
}
