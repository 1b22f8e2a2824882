// Stand-in for the AMap location SDK: the client reports Android's LocationManager fixes (GPS and network, else
// the last known one) every interval on the main looper, the first one interval after startLocation(), with the
// address of the nearest place of places.txt.
package com.amap.api.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.amap.api.Places

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation)
}

class DPoint(var latitude: Double, var longitude: Double)

class AMapLocationClientOption {
    internal var interval = 2000L
    fun setInterval(ms: Long) = apply { interval = ms }
}

class AMapLocationClient(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    private val handler = Handler(Looper.getMainLooper())
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private var latest: Location? = null
    private val updates = LocationListener { latest = it }
    private val tick = object : Runnable {
        override fun run() {
            val fix = latest ?: providers.mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }.maxByOrNull { it.time }
            // With no fix the listener gets no call and errorCode stays 0, while the AMap SDK
            // reports a failure through a nonzero error code; coordinates stay Android's, not
            // converted to AMap's GCJ-02.
            if (fix != null) listener?.onLocationChanged(AMapLocation(fix).apply { address = Places.address(latitude, longitude) })
            handler.postDelayed(this, option.interval)
        }
    }

    fun setLocationOption(o: AMapLocationClientOption) {
        option = o
    }

    fun setLocationListener(l: AMapLocationListener) {
        listener = l
    }

    fun startLocation() {
        providers.forEach { runCatching { manager.requestLocationUpdates(it, option.interval, 0f, updates, Looper.getMainLooper()) } }
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, option.interval)
    }

    fun stopLocation() {
        manager.removeUpdates(updates)
        handler.removeCallbacks(tick)
    }
}
