/*
 * One share record: an optional insert time and a phone string.
 */
package com.example.flyhorse.bean

class ShareRecordBeanData(val insertTime: String? = null, val phone: String = "")
