/*
 * List of id and name entries, name empty by default.
 */
package com.example.flyhorse.bean

class OpenCityBean(val data: List<DataBean> = emptyList()) {
    class DataBean(val id: Int = 0, val name: String = "")
}
