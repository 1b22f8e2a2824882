/*
 * Response wrapper whose data is a single integer, 0 by default.
 */
package com.example.flyhorse.bean

class QueryPositionBean(val data: Int = 0)
