package com.example.flyhorse.bean

class OrderListBean(val data: List<DataBean> = emptyList()) {
    class DataBean(
        val id: Int = 0, val type: Int = 0, val state: Int = 0, val name: String? = null, val time: String? = null,
        val startAddress: String? = null, val endAddress: String? = null, val remark: String? = null,
        val peopleNumber: Int = 0, val user: String? = null, val cargoNumber: String? = null, val redMoney: Double = 0.0
    ) {
        fun stateStr() = when (state) {
            1 -> "待接单"; 2 -> "待出发"; 3 -> "待到达预约地点"; 4 -> "待取货"; 5 -> "送货中"; 6 -> "已送达"
            7 -> "待支付"; 8 -> "需补差价"; 9 -> "已取货"; 10 -> "已取消"; 11 -> "改派中"; 12 -> "已支付差价"; else -> ""
        }
    }
}
