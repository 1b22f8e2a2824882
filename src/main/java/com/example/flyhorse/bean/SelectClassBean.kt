/*
 * Response wrapper for a list of shifts. SelectClassAdapter reads the start time, the plate and
 * the free seat count (laveSeat) from each row. The list is empty by default.
 */
package com.example.flyhorse.bean

class SelectClassBean(val data: List<DataBean> = emptyList()) {
    class DataBean(
        val carLicensePlate: String? = null, val startTime: String = "", var allTime: String? = null,
        val lineShiftDriverId: Int = 0, val carId: Int = 0, val driverId: Int = 0, val serverCarModelId: Int = 0,
        val laveSeatNumber: String = "", val totalSeat: Int = 0, val laveSeat: Int = 0, val name: String? = null
    )
}
