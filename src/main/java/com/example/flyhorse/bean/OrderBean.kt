/*
 * Single-order detail: start and end coordinates and addresses, contact numbers, money,
 * cancellation and cargo fields. Every parameter has a default, so Kotlin also generates a
 * no-argument constructor, and fields absent from the JSON keep these values. Only orderState and
 * waitTime can be changed after parsing.
 */
package com.example.flyhorse.bean

class OrderBean(val data: Data = Data()) {
    class Data(
        var orderState: Int = 0, val startLat: Double = 0.0, val startLon: Double = 0.0,
        val endLat: Double = 0.0, val endLon: Double = 0.0,
        val travelTime: String = "", val travelTime_: String? = null, var waitTime: String = "",
        val nickName: String? = null, val phone: String = "", val emergencyCall: String = "",
        val historyNum: Int = 0, val startAddress: String? = null, val endAddress: String? = null,
        val tipMoney: Double = 0.0, val reassign: Int = 0, val reservation: Int = 0, val payManner: Int = 0,
        val orderMoney: Double = 0.0, val cancelUser: String? = null, val cancelPayMoney: Double = 0.0,
        val cancelReason: String? = null, val cancelRemark: String? = null, val remark: String? = null,
        val cargoType: String? = null, val peopleNumber: Int = 0, val people: Int = 0,
        val differenceMoney: String? = null, val type: String? = null
    )
}
