/*
 * JSON shape whose data object carries one content text, empty by default.
 */
package com.example.flyhorse.bean

class AgreeBean(val data: Data = Data()) {
    class Data(val content: String = "")
}
