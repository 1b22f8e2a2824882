// Stand-in for the AMap 3D map SDK model classes: points, overlays kept by the in-memory AMap, and marker icons
// drawn from views.
package com.amap.api.maps.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.amap.api.maps.AMap

/**
 * Coordinates are stored as given here; the AMap LatLng constructor clamps latitude to ±90 and
 * wraps longitude into the -180 to 180 range.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng)

data class CameraPosition(val target: LatLng, val zoom: Float)

class Poi(val name: String, val coordinate: LatLng, val poiId: String)

/** [view] is the view the icon was drawn from, so its texts can be read back. */
class BitmapDescriptor(val bitmap: Bitmap, val view: View?)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromView(view: View): BitmapDescriptor {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = maxOf(view.measuredWidth, 1)
        val h = maxOf(view.measuredHeight, 1)
        view.layout(0, 0, w, h)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return BitmapDescriptor(bitmap, view)
    }
}

class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var icon: BitmapDescriptor? = null
    fun position(p: LatLng) = apply { position = p }
    fun icon(b: BitmapDescriptor?) = apply { icon = b }
}

class Marker internal constructor(private val map: AMap, var position: LatLng, private var bd: BitmapDescriptor?) {
    var isVisible = true
    private var obj: Any? = null
    fun getIcon() = bd
    fun setIcon(icon: BitmapDescriptor?) {
        bd = icon
    }
    fun getObject() = obj
    fun setObject(o: Any?) {
        obj = o
    }
    fun remove() {
        map.markers.remove(this)
    }
}

class PolylineOptions {
    internal val points = mutableListOf<LatLng>()
    fun addAll(p: Iterable<LatLng>) = apply { points += p }
}

class Polyline internal constructor(private val map: AMap, val points: List<LatLng>) {
    var isVisible = true
        @JvmName("setVisibleProperty") set
    fun setVisible(visible: Boolean) {
        isVisible = visible
    }
    fun remove() {
        map.polylines.remove(this)
    }
}

class PolygonOptions {
    internal val points = mutableListOf<LatLng>()
    fun addAll(p: Iterable<LatLng>) = apply { points += p }
}

class Polygon(val points: List<LatLng>)

class CircleOptions {
    internal var center = LatLng(0.0, 0.0)
    internal var radius = 0.0
    fun center(c: LatLng) = apply { center = c }
    fun radius(r: Double) = apply { radius = r }
}

class Circle(val center: LatLng, val radius: Double)
