/*
 * Response wrapper holding a mutable list of share records, empty by default.
 */
package com.example.flyhorse.bean

class ShareRecordBean(val data: MutableList<ShareRecordBeanData> = mutableListOf())
