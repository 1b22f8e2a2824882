// Stand-in for the AMap geofence SDK: a district fence for a keyword is the service square of each city of
// places.txt whose name, province or a district matches it, reported on the main looper.
package com.amap.api.fence

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.Places
import com.amap.api.location.DPoint

class GeoFence(val pointList: List<List<DPoint>>)

interface GeoFenceListener {
    fun onGeoFenceCreateFinished(fences: MutableList<GeoFence>?, errorCode: Int, customId: String?)
}

class GeoFenceClient(context: Context) {
    private var listener: GeoFenceListener? = null

    fun setGeoFenceListener(l: GeoFenceListener) {
        listener = l
    }

    /** District fence by keyword; errorCode 0 = created, 1 = nothing matches. */
    fun addGeoFence(keyword: String, customId: String) {
        val h = Places.HALF
        val fences = Places.cities.filter { c ->
            keyword.isNotEmpty() && (listOf(c.name, c.province) + c.places.map { it.district }).any { it.contains(keyword) || keyword.contains(it) }
        }.map { c ->
            GeoFence(listOf(listOf(DPoint(c.lat + h, c.lon - h), DPoint(c.lat + h, c.lon + h), DPoint(c.lat - h, c.lon + h), DPoint(c.lat - h, c.lon - h))))
        }.toMutableList()
        Handler(Looper.getMainLooper()).post { listener?.onGeoFenceCreateFinished(fences, if (fences.isEmpty()) 1 else 0, customId) }
    }
}
