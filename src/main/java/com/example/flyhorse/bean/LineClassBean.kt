/*
 * Mutable list of id and time rows whose state can be changed in place.
 */
package com.example.flyhorse.bean

class LineClassBean(val data: MutableList<DataBean> = mutableListOf()) {
    class DataBean(val id: Int = 0, val time: String? = null, var state: Int = 0)
}
