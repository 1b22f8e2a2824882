// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain view holding an in-memory AMap (no renderer).
package com.amap.api.maps

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = AMap()

    // The screen's lifecycle calls: with no renderer there is nothing to pause, resume or free.
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
}
