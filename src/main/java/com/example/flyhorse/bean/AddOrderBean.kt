/*
 * JSON shape whose data object carries a single integer id, 0 by default.
 */
package com.example.flyhorse.bean

class AddOrderBean(val data: Data = Data()) {
    class Data(val id: Int = 0)
}
