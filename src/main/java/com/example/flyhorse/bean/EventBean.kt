/*
 * Rows of a carryOut text, empty by default, and a nullable content.
 */
package com.example.flyhorse.bean

class EventBean(val data: List<DataBean> = emptyList()) {
    class DataBean(val carryOut: String = "", val content: String? = null)
}
