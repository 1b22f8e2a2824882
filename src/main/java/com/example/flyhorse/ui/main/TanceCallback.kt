/*
 * Forwards only the distance from a points, distance and time callback to onclick.
 */
package com.example.flyhorse.ui.main

import com.amap.api.maps.model.LatLng

class TanceCallback (private val onclick: (Float) -> Unit): (List<LatLng>, Float, Long) -> Unit{
    override fun invoke(points: List<LatLng>, distance: Float, time: Long) {
        onclick (distance)
    }

}
