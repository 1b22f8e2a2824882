/*
 * Stateless helpers over the AMap SDK for the map screens. Location fixes are always written to
 * MyApplication before the caller's listener sees them. Route lines are straight legs measured
 * with AMapUtils, not the result of a route search. Geocoding, POI and fence lookups answer
 * through the SDK's asynchronous listeners.
 */
package com.example.flyhorse.base.gaode

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.amap.api.fence.GeoFenceClient
import com.amap.api.fence.GeoFenceListener
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.DPoint
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.*
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiSearch
import com.example.flyhorse.base.MyApplication

/**
 * The app's map helpers: map, markers, lines, camera, location, routes, geocoding, POI and fence searches.
 */
object AMapKit {
    /** Metres a car covers in one minute at 30 km/h, for route times. */
    private const val METRES_PER_MINUTE = 500f

    /** [mapView] is nullable only because findViewById<MapView>() is (GetCityFragment). */
    fun initMap(savedInstanceState: Bundle?, mapView: MapView?): AMap = mapView!!.map

    /** Reports a fix every 2 s (also kept in MyApplication) until the screen is destroyed. */
    fun initLocation(context: Context, listener: AMapLocationListener): AMapLocationClient {
        val client = AMapLocationClient(context.applicationContext)
        client.setLocationOption(AMapLocationClientOption().setInterval(2000))
        client.setLocationListener(AMapLocationListener {
            // Stored before the listener runs, so the listener already sees the new fix in
            // MyApplication.
            MyApplication.setAMapLocation(it)
            listener.onLocationChanged(it)
        })
        client.startLocation()
        (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) client.stopLocation()
        })
        // When the context is not a LifecycleOwner, such as the Application in connectPush,
        // nothing here stops the client; only the returned client can stop it.
        return client
    }

    fun getIcon(view: View): BitmapDescriptor = BitmapDescriptorFactory.fromView(view)

    /** [obj] becomes the marker's object, by which screens find their markers again. */
    fun addMarker(aMap: AMap, lat: Double, lon: Double, view: View, obj: String): Marker =
        aMap.addMarker(MarkerOptions().position(LatLng(lat, lon)).icon(getIcon(view))).apply { setObject(obj) }

    fun moveCamera(aMap: AMap, p: LatLng?) {
        // A null point leaves the camera where it is; zoom is fixed at 16.
        if (p != null) aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 16f))
    }

    fun moveCamera(aMap: AMap, a: LatLng, b: LatLng, padding: Int = 150) {
        // The corners are built from min and max, so a and b may come in any order. For example,
        // (30.1, 104.2) and (30.0, 104.0) give south-west (30.0, 104.0) and north-east (30.1,
        // 104.2).
        val bounds = LatLngBounds(
            LatLng(minOf(a.latitude, b.latitude), minOf(a.longitude, b.longitude)),
            LatLng(maxOf(a.latitude, b.latitude), maxOf(a.longitude, b.longitude))
        )
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
    }

    fun drawLine(context: Context, aMap: AMap, points: List<LatLng>): Polyline = aMap.addPolyline(PolylineOptions().addAll(points))

    fun drawLineAndMove(context: Context, aMap: AMap, start: LatLng, end: LatLng, padding: Int) {
        // Draws one straight segment and fits the camera to both ends with the given padding.
        drawLine(context, aMap, listOf(start, end))
        moveCamera(aMap, start, end, padding)
    }

    fun drawFace(context: Context, aMap: AMap, points: List<LatLng>) {
        aMap.addPolygon(PolygonOptions().addAll(points))
    }

    fun drawCricle(context: Context, aMap: AMap, center: LatLng, radius: Double) {
        aMap.addCircle(CircleOptions().center(center).radius(radius))
    }

    /**
     * Converts DPoints to LatLngs and keeps their order.
     */
    fun LatByDpoint(points: List<DPoint>): List<LatLng> = points.map { LatLng(it.latitude, it.longitude) }

    fun initRouteLine(context: Context, start: LatLng, end: LatLng, callback: (MutableList<LatLng>, Float, Long) -> Unit) =
        initRouteLine(context, start, end, emptyList(), callback)

    /**
     * Driving route start -> waypoints -> end as straight legs: callback(points, metres, minutes at 30 km/h),
     * delivered on the main looper.
     */
    fun initRouteLine(
        context: Context, start: LatLng, end: LatLng, waypoints: List<LatLonPoint>,
        callback: (MutableList<LatLng>, Float, Long) -> Unit
    ) {
        val points = (listOf(start) + waypoints.map { LatLng(it.latitude, it.longitude) } + end).toMutableList()
        // Sums straight-line legs between consecutive points: start, one waypoint and end make
        // three points and two legs. With no waypoints and start equal to end, the total is 0.
        val distance = points.zipWithNext { a, b -> AMapUtils.calculateLineDistance(a, b) }.sum()
        // Minutes are truncated: 1 250 m / 500 = 2.5, which is reported as 2. The callback is
        // posted, so it runs after this method returns, even when called on the main thread.
        Handler(Looper.getMainLooper()).post { callback(points, distance, (distance / METRES_PER_MINUTE).toLong()) }
    }

    /** 850 -> "850m", 12345 -> "12.3km" */
    fun getTance(distance: Float): String =
        if (distance < 1000) "${distance.toInt()}m" else String.format("%.1fkm", distance / 1000)

    /** Seconds as a timer text: 75 -> "01:15". */
    fun getTimeType(seconds: Int): String = String.format("%02d:%02d", seconds / 60, seconds % 60)

    /** The adcode of the city whose service area holds the point, "" if none (or if the search fails). */
    fun getAddress(context: Context, lat: Double, lon: Double, callback: (String) -> Unit) {
        val search = GeocodeSearch(context)
        search.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                // Any result code other than 1000, or a null result or address, gives the callback
                // an empty string.
                callback(if (rCode == 1000) result?.regeocodeAddress?.adCode ?: "" else "")
            }

            // Forward geocoding is never requested here, so this stays empty.
            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {}
        })
        // Reverse geocode within a 200 m radius of the point.
        search.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(lat, lon), 200f, "autonavi"))
    }

    /** While the map moves the marker stays at its centre; when a move ends, callback(centre). */
    fun addMapMoveListener(aMap: AMap, marker: Marker, callback: (LatLng) -> Unit) {
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition) {
                marker.position = position.target
            }

            // The callback waits for onCameraChangeFinish, so a drag reports one final centre
            // instead of every intermediate step.
            override fun onCameraChangeFinish(position: CameraPosition) {
                marker.position = position.target
                callback(position.target)
            }
        })
    }

    /** POIs around the point, nearest first. */
    fun searchPoint(context: Context, lat: Double, lon: Double, listener: PoiSearch.OnPoiSearchListener) {
        // No keyword, type or city is given, so only the 50 000 m bound around the point narrows
        // the search.
        val search = PoiSearch(context, PoiSearch.Query("", "", ""))
        search.setBound(PoiSearch.SearchBound(LatLonPoint(lat, lon), 50000))
        search.setOnPoiSearchListener(listener)
        search.searchPOIAsyn()
    }

    /** The district fence of a city (or district / province) name. */
    fun drawFenceByCity(context: Context, keyword: String, listener: GeoFenceListener) {
        val client = GeoFenceClient(context)
        client.setGeoFenceListener(listener)
        // The result arrives through the listener, and each call creates a new GeoFenceClient.
        client.addGeoFence(keyword, "city")
    }
}
