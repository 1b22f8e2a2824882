/*
 * Response wrapper whose data holds an optional amount string, null by default.
 */
package com.example.flyhorse.bean

class RessignBean(val data: Data = Data()) {
    class Data(val amount: String? = null)
}
