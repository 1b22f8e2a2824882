/*
 * Adapts a three-argument callback to one taking only the Float tance, dropping the point list and
 * the time.
 */
package com.example.flyhorse.ui.to_city

import com.amap.api.maps.model.LatLng

class GetTanceCallback(private val onclick: (Float) -> Unit): (List<LatLng>, Float, Long) -> Unit{
    override fun invoke(points: List<LatLng>, tance:Float, time: Long) {
        onclick(tance)
    }

}
