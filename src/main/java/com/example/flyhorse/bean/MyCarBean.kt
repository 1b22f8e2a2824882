/*
 * Data holds a nullable car text and an authState that is empty by default.
 */
package com.example.flyhorse.bean

class MyCarBean(val data: Data = Data()) {
    class Data(val car: String? = null, val authState: String = "")
}
