/*
 * Validates the city order form and, if it is complete, places the cross-city order. The steps run
 * in a fixed order. First comes a local check of every field the activity holds. Next, a fare
 * request through callMoney supplies the distance. Last, the order request is built from the
 * activity's fields and two text inputs. On success, the new order's id opens the payment-type
 * dialog, and any failed check shows a toast and sends nothing.
 */
package com.example.flyhorse.ui.main.add_order

import android.widget.EditText
import android.widget.Toast
import cn.sinata.xldutils.utils.getContent
import com.example.flyhorse.R
import com.example.flyhorse.bean.AddOrderBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.utils.DateUtil
import com.example.flyhorse.utils.PhoneCheckUtil

internal class SubmitOrderClick(private val activity: AddCityOrderActivity) : () -> Unit {
  override fun invoke() {
    // Empty strings mean unset, and -1 in peopleNumber or totalSeat means no choice yet. Any gap
    // stops here before a network call.
    if (activity.carId.isEmpty()
    || activity.driverId.isEmpty()
    || activity.endAddress.isEmpty()
    || activity.endLat.isEmpty()
    || activity.endLon.isEmpty()
    || activity.lineId.isEmpty()
    || activity.lineShiftDriverId.isEmpty()
    || activity.carId.isEmpty()
    || activity.findViewById<EditText>(R.id.et_phone_c).getContent().isEmpty()
    || activity.peopleNumber==-1
    || activity.placementAddress.isEmpty()
        || activity.placementLat.isEmpty()
        || activity.placementLon.isEmpty()
        || activity.serverCarModelId.isEmpty()
        || activity.startAddress.isEmpty()
        || activity.startLat.isEmpty()
        || activity.startLon.isEmpty()
        || activity.totalSeat==-1) {
      // One generic toast covers every missing field, so it does not say which one is absent.
      Toast.makeText(activity, "请填写完整信息", Toast.LENGTH_SHORT).show()
    } else {
      // A seat number is required only in travel mode 1, which CarTypePopupPcClick sets.
      if (activity.travelMode == 1) {
        if (activity.seatNumber.isEmpty()) {
          Toast.makeText(activity, "请填写完整信息", Toast.LENGTH_SHORT).show()
          return
        }
      }
      // The phone format is checked only after the field is known to be non-empty.
      if (!PhoneCheckUtil.phoneCheck(activity.findViewById<EditText>(R.id.et_phone_c).getContent())) {
        Toast.makeText(activity, "请输入正确的乘车人电话", Toast.LENGTH_SHORT).show()
        return
      }
      // The order goes out only from inside the callMoney callback, because distance comes from
      // that result.
      activity.callMoney {
        // The request starts from getMapByAny's map, and each order field is then added by key.
        val paramMaps = getMapByAny()
        paramMaps["carId"] = activity.carId
        // distance is the only value taken from the callMoney result rather than the form.
        paramMaps["distance"] = it.distance
        paramMaps["driverId"] = activity.driverId
        paramMaps["endAddress"] = activity.endAddress
        paramMaps["endLat"] = activity.endLat
        paramMaps["endLon"] = activity.endLon
        paramMaps["lineId"] = activity.lineId
        paramMaps["lineShiftDriverId"] = activity.lineShiftDriverId
        paramMaps["orderSource"] = activity.orderSource
        // passengers is left out of the request when the name field is blank.
        if (activity.findViewById<EditText>(R.id.et_name_c).getContent().isNotEmpty()) {
          paramMaps["passengers"] = activity.findViewById<EditText>(R.id.et_name_c).getContent()
        }
        paramMaps["passengersPhone"] = activity.findViewById<EditText>(R.id.et_phone_c).getContent()
        // peopleNumber and totalSeat go in as numbers that already passed the -1 check above.
        paramMaps["peopleNumber"] = activity.peopleNumber
        paramMaps["placementAddress"] = activity.placementAddress
        paramMaps["placementLat"] = activity.placementLat
        paramMaps["placementLon"] = activity.placementLon
        // seatNumber is sent in every mode, even when it is empty.
        paramMaps["seatNumber"] = activity.seatNumber
        paramMaps["serverCarModelId"] = activity.serverCarModelId
        paramMaps["startAddress"] = activity.startAddress
        paramMaps["startLat"] = activity.startLat
        paramMaps["startLon"] = activity.startLon
        paramMaps["totalSeat"] = activity.totalSeat
        paramMaps["travelMode"] = activity.travelMode
        // travelTime is the moment of submission, not a time the user picked.
        paramMaps["travelTime"]=DateUtil.getTime("yyyy-MM-dd HH:mm:ss",System.currentTimeMillis())
        // The block receives the response body as a string, which is parsed as AddOrderBean.
        activity.callNet( Api.orderCrossCity,paramMaps) {
          data:String->
          val returnData = activity.gson.fromJson(data, AddOrderBean::class.java)
          // The payment dialog is keyed by the id of the newly created order.
          activity.showPatTypeDialog( returnData.data.id.toString())

        }
      }
    }
  }
}
