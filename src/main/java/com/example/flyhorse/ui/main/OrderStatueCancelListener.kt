/*
 * Watches order status pushes through MyApplication.OrderStatueView and closes the trip screen
 * when its own order is cancelled. Pushes for other orders are ignored, since the id is compared
 * as a string with the activity's orderId. The toast, spoken notice, clearing of the app-wide
 * current order and finish are posted to the main looper, so they run on the UI thread whichever
 * thread calls orderInfo.
 */
package com.example.flyhorse.ui.main

import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.bean.OrderSimpleData

internal class OrderStatueCancelListener(private val activity: TripActivity) : MyApplication.OrderStatueView {
    override fun orderInfo(data: OrderSimpleData?) {
        // Status 10 or 12: the user has cancelled this screen's order
        if (data != null && (data.status == 10 || data.status == 12) && data.orderId.toString() == activity.orderId) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    Toast.makeText(activity, "用户已取消订单", Toast.LENGTH_SHORT).show()
                    MyApplication.tTsManager.setVideoText("用户已取消订单")
                    MyApplication.currentOrderType = ""
                    MyApplication.currentOrderId = ""
                    activity.finish()
                }
            })

        }
    }
}
