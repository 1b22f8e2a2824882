/*
 * Fare breakdown: wait, mileage, duration and long distance each sit beside their money amount.
 * Road toll, parking and orderMoney are amounts only, and all values are 0.0 by default.
 */
package com.example.flyhorse.bean

class MajorMoneyBean(val data: Data = Data()) {
    class Data(
        val startMoney: Double = 0.0, val wait: Double = 0.0, val waitMoney: Double = 0.0, val mileage: Double = 0.0,
        val mileageMoney: Double = 0.0, val duration: Double = 0.0, val durationMoney: Double = 0.0,
        val longDistance: Double = 0.0, val longDistanceMoney: Double = 0.0, val roadTollMoney: Double = 0.0,
        val parkMoney: Double = 0.0, val orderMoney: Double = 0.0
    )
}
