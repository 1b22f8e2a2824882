// Stand-in for the AMap POI search: keyword (title contains it, optional city) and/or nearby (SearchBound, sorted
// by distance) search over the places of places.txt, answered on the main looper with rCode 1000.
package com.amap.api.services.poisearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.Places
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem

class PoiResult(val pois: ArrayList<PoiItem>)

class PoiSearch(context: Context, private val query: Query) {
    class Query(val queryString: String, val category: String, val city: String)

    class SearchBound(val center: LatLonPoint, val radiusInMeters: Int)

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, rCode: Int)
        fun onPoiItemSearched(item: PoiItem?, rCode: Int)
    }

    private var bound: SearchBound? = null
    private var listener: OnPoiSearchListener? = null

    fun setBound(b: SearchBound) {
        bound = b
    }

    fun setOnPoiSearchListener(l: OnPoiSearchListener) {
        listener = l
    }

    fun searchPOIAsyn() {
        val q = query.queryString
        val city = query.city.removeSuffix("市")
        // The query's category is not used here, and every match comes in one answer; the AMap
        // search filters by category and returns results a page at a time.
        var found = Places.cities.filter { city.isEmpty() || it.name.contains(city) }.flatMap { it.places }.filter { it.title.contains(q) }
        bound?.let { b ->
            val d = { p: Places.Place -> Places.distance(b.center.latitude, b.center.longitude, p) }
            found = found.filter { d(it) <= b.radiusInMeters }.sortedBy(d)
        }
        val items = found.mapTo(ArrayList()) {
            PoiItem(it.city.name + it.title, LatLonPoint(it.lat, it.lon), it.title, it.city.name + it.district, it.district, it.city.name)
        }
        Handler(Looper.getMainLooper()).post { listener?.onPoiSearched(PoiResult(items), 1000) }
    }
}
