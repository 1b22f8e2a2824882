// Stand-in for the AMap reverse geocoder: the address is that of the city of places.txt whose service square holds
// the point (adCode = the city's adcode, district = that of its nearest place); empty fields outside every city.
// Answered on the main looper with rCode 1000 to the listener set at that time.
package com.amap.api.services.geocoder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.Places
import com.amap.api.services.core.LatLonPoint

class RegeocodeQuery(val point: LatLonPoint, val radius: Float, val latLonType: String)

class RegeocodeAddress(val province: String, val city: String, val district: String, val adCode: String, val formatAddress: String)

class RegeocodeResult(val regeocodeQuery: RegeocodeQuery, val regeocodeAddress: RegeocodeAddress)

class GeocodeResult

class GeocodeSearch(context: Context) {
    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int)
        fun onGeocodeSearched(result: GeocodeResult?, rCode: Int)
    }

    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(l: OnGeocodeSearchListener) {
        listener = l
    }

    /**
     * The query's radius and latLonType are not read here; the AMap geocoder uses them as the
     * search radius and the coordinate system of the point.
     */
    fun getFromLocationAsyn(query: RegeocodeQuery) {
        val lat = query.point.latitude
        val lon = query.point.longitude
        val c = Places.cityAt(lat, lon)
        val address = RegeocodeAddress(
            c?.province ?: "", c?.name ?: "", Places.nearest(lat, lon)?.district ?: "", c?.adcode ?: "", Places.address(lat, lon)
        )
        Handler(Looper.getMainLooper()).post { listener?.onRegeocodeSearched(RegeocodeResult(query, address), 1000) }
    }
}
