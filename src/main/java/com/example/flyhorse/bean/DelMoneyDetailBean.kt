/*
 * Rows of money, insert time and reason; both texts may be null.
 */
package com.example.flyhorse.bean

class DelMoneyDetailBean(val data: List<DataBean> = emptyList()) {
    class DataBean(val money: Double = 0.0, val insertTime: String? = null, val reason: String? = null)
}
