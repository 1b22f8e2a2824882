// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the map keeps its overlays and camera in memory;
// camera moves are reported to the camera-change listener, the end of the move on the main looper.
package com.amap.api.maps

import android.os.Handler
import android.os.Looper
import com.amap.api.maps.model.*
import kotlin.math.*

class AMap {
    // These public overlay lists exist only in this stub, so code can read back what was added;
    // the AMap class keeps its overlays internal.
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    val polygons = mutableListOf<Polygon>()
    val circles = mutableListOf<Circle>()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 10f)
        private set
    private var cameraListener: OnCameraChangeListener? = null

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition)
        fun onCameraChangeFinish(position: CameraPosition)
    }

    fun addMarker(options: MarkerOptions) = Marker(this, options.position, options.icon).also { markers += it }
    fun addPolyline(options: PolylineOptions) = Polyline(this, options.points.toList()).also { polylines += it }
    fun addPolygon(options: PolygonOptions) = Polygon(options.points.toList()).also { polygons += it }
    fun addCircle(options: CircleOptions) = Circle(options.center, options.radius).also { circles += it }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        val p = CameraPosition(update.target, update.zoom ?: cameraPosition.zoom)
        cameraPosition = p
        cameraListener?.let {
            it.onCameraChange(p)
            Handler(Looper.getMainLooper()).post { it.onCameraChangeFinish(p) }
        }
    }
}

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate(target, zoom)

    /** Centres on the bounds (there is no viewport to fit the zoom to). */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(
        LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2, (bounds.southwest.longitude + bounds.northeast.longitude) / 2), null
    )
}

object AMapUtils {
    /** Great-circle distance in metres. */
    @JvmStatic
    fun calculateLineDistance(a: LatLng, b: LatLng): Float {
        val dLat = Math.toRadians(b.latitude - a.latitude)
        val dLon = Math.toRadians(b.longitude - a.longitude)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLon / 2).pow(2)
        return (2 * 6371000.0 * asin(sqrt(h))).toFloat()
    }
}
