package com.example.flyhorse.ui.main.small_cargo

import com.amap.api.maps.model.LatLng

/** 算里程 */
class GetTanceCallback(private val onclick: (distance: Float)->Unit) : (List<LatLng?>, Float, Long) -> Unit {
    /**
     * Only the distance is forwarded; the point list and the time are dropped.
     */
    override fun invoke(points: List<LatLng?>, distance: Float, time: Long) {
        onclick(distance)
    }

}
