package com.example.flyhorse.ui.main.small_cargo

import com.amap.api.maps.model.LatLng

/** 算里程 */
class GetTanceCallback(private val onclick: (latLng:Float)->Unit) : (List<LatLng?>, Float, Long) -> Unit {
    /**
     * Only the distance p2 is forwarded; the point list and p3 are dropped.
     */
    override fun invoke(p1: List<LatLng?>, p2: Float, p3: Long) {
        onclick(p2)
    }

}
