/*
 * JSON shape whose data is one integer, 0 when absent.
 */
package com.example.flyhorse.bean

class CerNeedBean(val data: Int = 0)
