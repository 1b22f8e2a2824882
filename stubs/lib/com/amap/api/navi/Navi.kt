// Stand-in for the AMap navigation component: there is no navigation page here, so showRouteActivity only records
// its request in AmapNaviPage.getInstance().lastParams.
package com.amap.api.navi

import android.content.Context
import com.amap.api.maps.model.Poi

enum class AmapNaviType { DRIVER }

enum class AmapPageType { NAVI }

interface INaviInfoCallback

class AmapNaviParams(val start: Poi?, val ways: List<Poi>?, val end: Poi, val naviType: AmapNaviType, val pageType: AmapPageType)

class AmapNaviPage private constructor() {
    @JvmField
    var lastParams: AmapNaviParams? = null

    fun showRouteActivity(context: Context, params: AmapNaviParams, callback: INaviInfoCallback?) {
        lastParams = params
    }

    companion object {
        private val page = AmapNaviPage()

        @JvmStatic
        fun getInstance() = page
    }
}
