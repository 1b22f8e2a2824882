/*
 * Mutable list of money records with insert time, bank name and a numeric state.
 */
package com.example.flyhorse.bean

class CloseRecordBean(val data: MutableList<DataBean> = mutableListOf()) {
    // state: 1 审核中, 2 已到账, 3 已拒绝
    class DataBean(val money: Double = 0.0, val insertTime: String? = null, val state: Int = 0, val bankName: String? = null)
}
