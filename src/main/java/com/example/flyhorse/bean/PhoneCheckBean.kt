/*
 * Response wrapper whose data holds one scheduling string, empty by default.
 */
package com.example.flyhorse.bean

class PhoneCheckBean(val data: Data = Data()) {
    class Data(val scheduling: String = "")
}
