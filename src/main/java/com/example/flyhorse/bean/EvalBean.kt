/*
 * Entries under data.list, each with insert time, content text and a fraction value.
 */
package com.example.flyhorse.bean

class EvalBean(val data: Data = Data()) {
    class Data(val list: List<ListBean> = emptyList())
    class ListBean(val insertTime: String? = null, val content: String? = null, val fraction: Double = 0.0)
}
