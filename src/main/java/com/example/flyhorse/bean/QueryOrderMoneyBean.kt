/*
 * Response wrapper whose data holds one distance value, 0.0 by default.
 */
package com.example.flyhorse.bean

class QueryOrderMoneyBean(val data: DataBean = DataBean()) {
    class DataBean(val distance: Double = 0.0)
}
