/*
 * Data carries an orderState and a cancelFlag, both 0 by default.
 */
package com.example.flyhorse.bean

class OrderStateSocketEntity(val data: Data = Data()) {
    class Data(val orderState: Int = 0, val cancelFlag: Int = 0)
}
