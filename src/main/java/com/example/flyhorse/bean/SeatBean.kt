/*
 * Response wrapper whose data holds one content string, empty by default.
 */
package com.example.flyhorse.bean

class SeatBean(val data: DataBeanX = DataBeanX()) {
    class DataBeanX(val content: String = "")
}
