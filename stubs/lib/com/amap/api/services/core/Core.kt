// Stand-in for the AMap search SDK core types: points and POI items.
package com.amap.api.services.core

class LatLonPoint(var latitude: Double, var longitude: Double)

/** [snippet] is the place's address (city + district), [adName] its district. */
class PoiItem(val poiId: String, val latLonPoint: LatLonPoint, val title: String, val snippet: String, val adName: String, val cityName: String)
