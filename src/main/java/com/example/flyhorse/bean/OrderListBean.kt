/*
 * Order list rows. stateStr() tests type before state. Type 2 with state 5 takes the ride branch,
 * while type 5 with state 5 reads the shared table. Ride types with states such as 1 or 10 also
 * fall through to that table, and any state outside 1 to 12 gives an empty string.
 */
package com.example.flyhorse.bean

class OrderListBean(val data: List<DataBean> = emptyList()) {
    class DataBean(
        val id: Int = 0, val type: Int = 0, val state: Int = 0, val name: String? = null, val time: String? = null,
        val startAddress: String? = null, val endAddress: String? = null, val remark: String? = null,
        val peopleNumber: Int = 0, val user: String? = null, val cargoNumber: String? = null, val redMoney: Double = 0.0
    ) {
        // Rides (types 1-3) read 4, 5, 8 and 9 as their screens do; the rest are cargo's labels.
        fun stateStr() = when {
            type < 4 && state == 4 -> "等待客户"
            type < 4 && state == 5 -> "服务中"
            type < 4 && (state == 8 || state == 9) -> "已完成"
            else -> when (state) {
                1 -> "待接单"; 2 -> "待出发"; 3 -> "待到达预约地点"; 4 -> "待取货"; 5 -> "送货中"; 6 -> "已送达"
                7 -> "待支付"; 8 -> "需补差价"; 9 -> "已取货"; 10 -> "已取消"; 11 -> "改派中"; 12 -> "已支付差价"; else -> ""
            }
        }
    }
}
