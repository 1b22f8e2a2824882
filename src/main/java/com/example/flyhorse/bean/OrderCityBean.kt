/*
 * One line with its name, peopleNumber, serverMoney and emergency number over a mutable list of
 * CityDataBean orders. Each order keeps its own coordinates, seat, payMoney and orderState, which
 * is the only field that can change after parsing.
 */
package com.example.flyhorse.bean

class OrderCityBean(val data: Data = Data()) {
    class Data(
        val line: String? = null, val peopleNumber: Int = 0, val orders: MutableList<CityDataBean> = mutableListOf(),
        val serverMoney: Double = 0.0, val emergencyCall: String = ""
    )

    class CityDataBean(
        val orderId: Int = 0, var orderState: Int = 0, val reassign: Int = 0,
        val startLat: Double = 0.0, val startLon: Double = 0.0, val endLat: Double = 0.0, val endLon: Double = 0.0,
        val waitTime: String = "", val payMoney: Double = 0.0, val nickName: String? = null,
        val travelTime_: String? = null, val peopleNumber: Int = 0, val startAddress: String? = null,
        val endAddress: String? = null, val phone: String = "", val seatNumber: String? = null
    )
}
