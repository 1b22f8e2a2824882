package com.example.flyhorse.ui.main.add_order

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import cn.sinata.xldutils.utils.clickDelay
import com.amap.api.fence.GeoFence
import com.amap.api.fence.GeoFenceListener
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.base.gaode.AMapKit
import com.example.flyhorse.bean.DistrictQueryBean
import com.example.flyhorse.bean.QueryPositionBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.createView
import com.example.flyhorse.netUtls.getMapByAny
import kotlinx.android.synthetic.main.activity_select_start_point.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Lets the user choose a start or end point by panning the map under a fixed marker. The service
 * area for the site id is drawn first, and the map centre is then resolved to a nearby POI. On
 * confirm, the point is checked by the server and posted on the EventBus before the screen closes.
 */
class SelectStartPointActivity : MyBaseActivity() {
    //终点城市id
    val endCityId by lazy {
        intent.getStringExtra("endCityId")
    }
    /**
     * When non-empty, the screen works as the start point picker: the title, the siteId and the
     * search "type" value of 1 all follow from it.
     */
    val startCityId by lazy {
        intent.getStringExtra("startCityId")
    }
    val name by lazy {
        intent.getStringExtra("name")
    }
    //地图
    var map: AMap? = null
    //mark的位置
    var marker: Marker? = null
    // 屏幕中心的位置
    var currentPosition: LatLng? = null
    //下单时需要传递的地址信息
    var currentSiteStr = ""
    /**
     * Set when event 10029 arrives, so that the next POI result keeps the site text supplied by
     * the search page. That POI result then clears it.
     */
    var isSelectFirst = false//是否为选中地址跳转进来的
    override fun setContentView() {
        setContentView(R.layout.activity_select_start_point)
    }

    override fun initView() {
        if (!startCityId.isNullOrEmpty()) {
            setTitleText("选择起点")
        } else {
            setTitleText("选择终点")
        }
        // Stays empty until addMk's reverse geocode fills in the city name.
        tv_city_name.text = ""
        callDistrict()
        tv_sure.clickDelay {
            // currentPosition stays null until addMk places the marker, so confirming is refused
            // while the area is still loading.
            if (currentPosition == null) {
                Toast.makeText(this, "加载中请稍等...", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }
            // An empty string from AMapKit.getAddress counts as failure; any other string is sent
            // as "code".
            AMapKit.getAddress(this, currentPosition!!.latitude, currentPosition!!.longitude) {
                if (it.isEmpty()) {
                    Toast.makeText(this, "查询失败，请重试", Toast.LENGTH_SHORT).show()
                    return@getAddress
                }
                val map = getMapByAny()
                map["code"] = it
                // Longitude comes first, e.g. lat 30.5 and lon 104.0 give "104.0,30.5".
                map["lonLat"] = "${currentPosition!!.longitude},${currentPosition!!.latitude}"
                // Uses the same site id choice as callDistrict.
                map["siteId"] = if (startCityId.isNullOrEmpty())endCityId else startCityId
                callNet(Api.areaMonitoring, map) { resultStr ->
                    val result = gson.fromJson<QueryPositionBean>(
                            resultStr,
                            QueryPositionBean::class.java
                    )
                    // A data value of -1 rejects the point; any other value accepts it.
                    if (result.data == -1) {
                        Toast.makeText(this, "您选择的地址不在服务范围内", Toast.LENGTH_SHORT).show()
                        return@callNet
                    }
                    if (currentPosition != null) {
                        // Posts code 10028 with the site text, then latitude and longitude as
                        // strings, and closes the screen.
                        EventBus.getDefault().post(
                                BaseEvent(
                                        10028, currentSiteStr
                                        , currentPosition!!.latitude.toString(), currentPosition!!.longitude.toString()
                                )
                        )
                        onBackPressed()

                    }

                }
            }
        }

    }

    /**
     * 移动地图的监听
     */
    private fun moveLisener() {

        //实时获取中心点的数据
        AMapKit.addMapMoveListener(map!!, marker!!) { latLng ->
            AMapKit.searchPoint(this, latLng.latitude, latLng.longitude, object :
                    PoiSearch.OnPoiSearchListener {
                // Runs after each map move. The first POI near the centre becomes currentPosition,
                // so the confirmed point snaps to that POI rather than the raw centre.
                override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                    // A null result or null POI list, like an empty list, leaves all state
                    // unchanged.
                    val poiItems = result?.pois ?: return
                    if (poiItems.size > 0) {
                        currentPosition = LatLng(
                                poiItems[0].latLonPoint.latitude,
                                poiItems[0].latLonPoint.longitude
                        )
                        if (!isSelectFirst) {
                            tv_site.text = poiItems[0].adName
                            tv_site_detail.text = poiItems[0].title
                        } else {
                            isSelectFirst = false
                        }

                        // District name and title are joined without a separator, e.g. "A" and "B"
                        // give "AB".
                        currentSiteStr = tv_site.text.toString() + tv_site_detail.text.toString()
                        // Closes the loading dialog opened in onEventMainThread; this only happens
                        // when at least one POI was found.
                        dismissDialog()
                    }
                }

                override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
                }
            })
        }

    }
    /**
     * 根据配置区域中心点
     */
    private fun callDistrict() {
        val map = getMapByAny()
        // Each returned entry is drawn. Type 1 is drawn from an administrative name; any other
        // type is drawn from its coordinate string.
        map["siteId"] = if (startCityId.isNullOrEmpty()) endCityId else startCityId
        callNet(Api.queryLocation, map) { resultStr ->
            val result = gson.fromJson<DistrictQueryBean>(resultStr, DistrictQueryBean::class.java)
            result.data.forEach { resultBean ->
                if (resultBean.type == 1) {
                    // The most specific non-empty name wins. For example, province "P", city "C"
                    // and district "" give "C"; if all three are empty the name is "".
                    var searchName = if (resultBean.province.isNotEmpty()) {
                        resultBean.province
                    } else ""
                    if (resultBean.city.isNotEmpty()) {
                        searchName = resultBean.city
                    }
                    if (resultBean.district.isNotEmpty()) {
                        searchName = resultBean.district
                    }
                    searchName(searchName)
                } else {
                    addPointList(resultBean.coordinate)
                }
            }
        };
    }

    /**
     * 经纬度点解析
     * 面 “xx,xx;xx,xx;xx,xx;”格式
     * 圆 “xx,xx;半径”格式
     */
    private fun addPointList(coordinate: String) {
        // "a,b;c,d;e,f;" splits into four pieces, the last one empty. More than two pieces is
        // treated as a polygon, exactly two as a circle, and one piece draws nothing.
        val split = coordinate.split(";")
        if (split.size > 2) {
            val mutableList = mutableListOf<LatLng>()
            split.forEach {
                val point = it.split(",")
                // Skips the empty trailing piece and any piece that is not a pair.
                if (point.size == 2) {
                    // Pairs are stored as lon,lat, so the indices are swapped: "104.0,30.5"
                    // becomes LatLng(30.5, 104.0).
                    mutableList.add(LatLng(point[1].toDouble(), point[0].toDouble()))
                }
            }
            AMapKit.drawFace(this, map!!, mutableList)
            if (mutableList.size > 0) {
                // addMk returns early once a marker exists, so only the first drawn area places
                // the marker; later areas just move it and the camera.
                addMk(LatLng(mutableList[0].latitude, mutableList[0].longitude))
                marker?.let {
                    it.position = LatLng(mutableList[0].latitude, mutableList[0].longitude)
                    AMapKit.moveCamera(map!!, it.position)
                }
            }
        }
        if (split.size == 2) {
            val centerCircleStr = split[0]
            val radiusStr = split[1]
            val centerCircle = centerCircleStr.split(",")
            val latLng = LatLng(centerCircle[1].toDouble(), centerCircle[0].toDouble())
            // The second piece is parsed as a double and passed as the circle radius.
            AMapKit.drawCricle(this, map!!, latLng, radiusStr.toDouble())
            AMapKit.moveCamera(map!!, latLng)
            addMk(latLng)
            marker?.let {
                it.position = LatLng(latLng.latitude, latLng.longitude)
                AMapKit.moveCamera(map!!, it.position)
            }
        }

    }

    /**
     * 按行政区名称绘制围栏
     */
    fun searchName(searchName: String) {
        // On errorCode 0, each point list of each fence is drawn as a polygon. The camera moves to
        // each list's first point in turn, so the last list decides the final view.
        AMapKit.drawFenceByCity(this, searchName, object : GeoFenceListener {
            override fun onGeoFenceCreateFinished(fences: MutableList<GeoFence>?, errorCode: Int, customId: String?) {
                if (errorCode == 0) {
                    fences?.forEach { geoFence ->
                        geoFence.pointList.forEach {
                            AMapKit.drawFace(this@SelectStartPointActivity, map!!, AMapKit.LatByDpoint(it))
                            if (it.size > 0) {
                                addMk(LatLng(it[0].latitude, it[0].longitude))
                                AMapKit.moveCamera(map!!, LatLng(it[0].latitude, it[0].longitude))
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 中间地址
     */
    fun addMk(latLng: LatLng) {
        // This guard keeps a single marker and registers the move listener only once.
        if (marker != null) return
        val view = createView(R.layout.item_map_point, this)
        marker = AMapKit.addMarker(map!!, latLng.latitude, latLng.longitude, view, "12")
        // Gives confirm a position before any map move has happened.
        currentPosition = marker?.position
        moveLisener()
        // Fills the city name that the search page receives as currentCityName.
        getAddress(this, currentPosition!!.latitude, currentPosition!!.longitude) {
            tv_city_name.text = it

        }
    }

    /**
     * 逆地理编码获取城市名，失败时回调空字符串
     */
    fun getAddress(context: Context, lat: Double, lon: Double, function: (String) -> Unit) {
        val search = GeocodeSearch(context)
        // 500f is the search radius and "autonavi" the coordinate type given to RegeocodeQuery.
        search.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(lat, lon), 500f, "autonavi"))
        search.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                // A null result calls nothing back, so the caller's callback does not run at all.
                result?.let {
                    // Any rCode other than 1000 calls back with "".
                    if (rCode != 1000) {
                        function("")
                    } else {
                        function(it.regeocodeAddress.city)
                    }
                }
            }

            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
            }
        })
    }

    override fun setOnclick() {
        //重置地图，将地图移动到当前位置
        iv_reset_map.clickDelay {
            // Returns the camera to the last POI-snapped point, not to the device location.
            AMapKit.moveCamera(map!!, currentPosition)
        }
        tv_search.setOnClickListener {
            startActivity<SearchSiteActivity>(
                    "currentCityName" to tv_city_name.text.toString(),
                    "type" to if (startCityId.isNullOrEmpty()) "2" else "1"
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // map stays null until this line runs, and the calls in the other callbacks dereference it
        // with !!.
        map = AMapKit.initMap(savedInstanceState, map_view)
    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        // Event 10029 carries the chosen site: msgthree holds "site,detail", msg holds the
        // latitude and msgTwo the longitude.
        if (event!!.code == 10029) {
            isSelectFirst = true
            val msgthree = event.msgthree
            val split = msgthree.split(",")
            // A name that contains an extra comma splits into more than two pieces, and then the
            // texts are left unchanged.
            if (split.size == 2) {
                tv_site.text = split[0]
                tv_site_detail.text = split[1]
            }
            //移动到选中的地点
            showDialog()
            AMapKit.moveCamera(map!!, LatLng(event.msg.toDouble(), event.msgTwo.toDouble()))
        }


    }

    fun addFirstMarket() {
    }
}
