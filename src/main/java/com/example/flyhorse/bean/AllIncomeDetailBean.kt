/*
 * Income rows with amount, day and name. Each row carries a Fees breakdown of parking, travel,
 * rake, tip and road-toll money, all 0.0 by default.
 */
package com.example.flyhorse.bean

class AllIncomeDetailBean(val data: List<DataBean> = emptyList()) {
    class DataBean(val amount: Double = 0.0, val day: String? = null, val name: String? = null, val data: Fees = Fees())

    class Fees(
        val parkMoney: Double = 0.0, val travelMoney: Double = 0.0, val rakeMoney: Double = 0.0,
        val tipMoney: Double = 0.0, val roadTollMoney: Double = 0.0
    )
}
