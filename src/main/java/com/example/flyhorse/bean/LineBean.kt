/*
 * Mutable list of id and name pairs, name empty by default.
 */
package com.example.flyhorse.bean

class LineBean(val data: MutableList<DataBeanX> = mutableListOf()) {
    class DataBeanX(val id: Int = 0, val name: String = "")
}
