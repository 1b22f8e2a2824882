/*
 * Status push message with status, orderId and orderType, parsed by Gson from each status line.
 */
package com.example.flyhorse.bean

class OrderSimpleData(val status: Int = 0, val orderId: Int = 0, val orderType: Int = 0)
