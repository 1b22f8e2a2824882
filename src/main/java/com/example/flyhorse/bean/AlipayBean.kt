/*
 * JSON shape whose data is a single string, empty by default.
 */
package com.example.flyhorse.bean

class AlipayBean(val data: String = "")
