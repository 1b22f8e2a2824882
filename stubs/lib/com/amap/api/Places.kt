// Stand-in for the AMap servers' geography: the cities and places of places.txt (a classpath resource), shared by
// the location, geocode, POI and fence stand-ins.
package com.amap.api

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import kotlin.math.abs

internal object Places {
    const val HALF = 0.3

    class City(val name: String, val province: String, val adcode: String, val lat: Double, val lon: Double) {
        val places = mutableListOf<Place>()
        fun holds(la: Double, lo: Double) = abs(la - lat) <= HALF + 1e-9 && abs(lo - lon) <= HALF + 1e-9
    }

    class Place(val title: String, val district: String, val lat: Double, val lon: Double, val city: City)

    val cities: List<City> by lazy {
        val list = mutableListOf<City>()
        Places::class.java.getResourceAsStream("places.txt")!!.bufferedReader().forEachLine {
            val f = it.trim().split(",")
            if (it.startsWith(" ")) list.last().places += Place(f[0], f[1], f[2].toDouble(), f[3].toDouble(), list.last())
            else if (f.size == 5) list += City(f[0], f[1], f[2], f[3].toDouble(), f[4].toDouble())
        }
        list
    }

    fun cityAt(lat: Double, lon: Double) = cities.firstOrNull { it.holds(lat, lon) }

    fun distance(lat: Double, lon: Double, p: Place) = AMapUtils.calculateLineDistance(LatLng(lat, lon), LatLng(p.lat, p.lon))

    /** The place nearest to the point inside the city that holds it. */
    fun nearest(lat: Double, lon: Double) = cityAt(lat, lon)?.places?.minByOrNull { distance(lat, lon, it) }

    /** "省市区+place", or "" outside every city. */
    fun address(lat: Double, lon: Double): String {
        val p = nearest(lat, lon) ?: return ""
        return (if (p.city.province == p.city.name) "" else p.city.province) + p.city.name + p.district + p.title
    }
}
