/*
 * Moves the trip screen's order forward one status step each time it is invoked, changing the
 * activity's shared orderBean in place. States 2 to 4 step forward and report the new state
 * through callStatue. States 5 and 6 lead to payment, and any other state does nothing.
 */
package com.example.flyhorse.ui.main

import android.content.Intent
import android.widget.Toast

import com.example.flyhorse.ui.main.major.MajorSureMoneyActivity
import com.example.flyhorse.utils.DateUtil

internal class OrderStateAction(private val activity: TripActivity) : () -> Unit {
    override fun invoke() {
        val bean = activity.orderBean
        when (bean.data.orderState) {
            2, 3, 4 -> {
                val millisUntilTravel = DateUtil.dateToStamp("yyyy-MM-dd HH:mm:ss", bean.data.travelTime) - System.currentTimeMillis()
                // A reserved order (reservation 2) still in state 2 cannot start more than 1800
                // seconds early. With travel 45 minutes away, 2700 > 1800, so only the toast shows
                // and the state stays unchanged.
                if (bean.data.orderState == 2 && bean.data.reservation == 2 && millisUntilTravel / 1000 > 60 * 30) {
                    Toast.makeText(activity, "只能在预约时间的半小时内出行", Toast.LENGTH_SHORT).show()
                    return
                }
                if (bean.data.orderState == 4) {
                    activity.showNumDialog { num: String ->
                        bean.data.orderState += 1
                        activity.callStatue(num, bean.data.orderState, {
                            activity.showStatueMapUI(bean)
                        }, {
                            bean.data.orderState -= 1
                        })
                    }
                } else {
                    // This steps 2 to 3 or 3 to 4, and the map redraws below without waiting for
                    // the request's result.
                    bean.data.orderState += 1
                    // Arriving starts the wait now, as the server stamps it; the waiting timer counts from it.
                    if (bean.data.orderState == 4) bean.data.waitTime = DateUtil.getTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
                    activity.callStatue(bean.data.orderState, {
                    })
                    activity.showStatueMapUI(bean)
                }
            }
            5, 6 -> {
                // State 6 is set locally for both order types, but only type "1" reports it to the
                // server before opening the fee screen and closing this one.
                bean.data.orderState = 6
                when (activity.orderType) {
                    "1" ->
                        activity.callStatue(6, {
                            var intent = Intent(activity, MajorSureMoneyActivity::class.java)
                            intent.putExtra("orderId", activity.orderId)
                            intent.putExtra("orderType", activity.orderType)
                            activity.startActivity(intent)
                            activity.finish()
                        })
                    "2" -> {
                        activity.showMoneyTypeDialog()
                    }
                }
            }
        }

    }
}
