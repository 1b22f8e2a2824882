/*
 * Checks the add-car form of an AddCarActivity in a fixed order and stops at the first missing
 * field with a toast. Once every check passes, it builds a request map from the activity's fields
 * and views and posts it. An AddCarRegisterActivity also sends its uid to Api.addDriverCar through
 * its own callNet. Any other screen posts to Api.addCar and raises event 10005. Both paths show a
 * success toast and close the activity.
 */
package com.example.flyhorse.ui.mine

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.sinata.xldutils.utils.getContent
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import org.greenrobot.eventbus.EventBus

/** Validates the add-car form of [activity] and submits it; the registration screen sends its uid too. */
internal class AddCarSubmitAction(private val activity: AddCarActivity) : () -> Unit {
    override fun invoke() {
        // A carId of -1 means no model has been chosen yet.
        if (activity.carId == -1) {
            Toast.makeText(activity, "请选择车型", Toast.LENGTH_SHORT).show()
            return
        }
        if (activity.findViewById<TextView>(R.id.tv_color).text.isNullOrEmpty()) {
            Toast.makeText(activity, "请选择颜色", Toast.LENGTH_SHORT).show()
            return
        }
        if (activity.selectCarPai.isNullOrEmpty()) {
            Toast.makeText(activity, "请选择车牌号", Toast.LENGTH_SHORT).show()
            return
        }
        if (activity.findViewById<EditText>(R.id.et_name).getContent().isNullOrEmpty()) {
            Toast.makeText(activity, "请填写车牌尾号", Toast.LENGTH_SHORT).show()
            return
        }

        // Only the driving-licence photo is required; carPeopleImg and insuranceImg are sent as
        // they are, even if empty.
        if (activity.drivingLicenceImg.isEmpty()) {
            Toast.makeText(activity, "请选择行驶证照片", Toast.LENGTH_SHORT).show()
            return
        }

        val map = getMapByAny()
        map["carPhoto"] = activity.carPeopleImg
        map["color"] = activity.findViewById<TextView>(R.id.tv_color).text
        map["drivingLicensePhoto"] = activity.drivingLicenceImg
        map["insurancePhoto"] = activity.insuranceImg
        // The plate joins the chosen prefix with the typed tail; for example, prefix "X1" and tail
        // "2345" give "X12345".
        map["licensePlate"] = "${activity.selectCarPai}${activity.findViewById<EditText>(R.id.et_name).getContent()}"
        map["modelId"] = activity.carId

        // The smart cast makes uid readable, and the return keeps the Api.addCar request from also
        // being sent.
        if (activity is AddCarRegisterActivity) {
            map.put("uid", activity.uid)
            activity.callNet(Api.addDriverCar, map) {
                Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
            return
        }
        callNet(activity, Api.addCar, map) {
            Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show()
            // ChangeCarActivity reloads the car on 10005.
            EventBus.getDefault().post(BaseEvent(10005))
            activity.finish()
        }
    }

}
