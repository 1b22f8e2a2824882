/*
 * Area items whose texts all default to empty, so an unused name or coordinate part reads as an
 * empty string.
 */
package com.example.flyhorse.bean

class DistrictQueryBean(val data: List<Item> = emptyList()) {
    // type 1: fence by name (province/city/district), else coordinate "lon,lat;lon,lat;…;" or "lon,lat;radius"
    class Item(
        val type: Int = 0, val province: String = "", val city: String = "", val district: String = "",
        val coordinate: String = ""
    )
}
