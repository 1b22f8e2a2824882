/*
 * Card list entries; each entry is Serializable, so a single one can travel in an Intent extra or
 * Bundle.
 */
package com.example.flyhorse.bean

class CardListBean(val data: List<DataBean> = emptyList()) {
    class DataBean(
        val id: Int = 0, val bank: String = "", val code: String? = null, val name: String? = null,
        val bankName: String? = null
    ) : java.io.Serializable
}
