/*
 * Reply with a nullable msg and a data object holding an id.
 */
package com.example.flyhorse.bean

class LoginBean(val msg: String? = null, val data: Data = Data()) {
    class Data(val id: Int = 0)
}
