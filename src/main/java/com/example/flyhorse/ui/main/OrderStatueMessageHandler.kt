/*
 * Takes a raw JSON status message, which Gson parses into OrderSimpleData. A cancelled status (10
 * or 12) shows a toast, speaks the notice, clears the app-wide current order and finishes the trip
 * screen on the main thread. Unlike the orderInfo listener, this handler does not compare the
 * order id.
 */
package com.example.flyhorse.ui.main

import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.bean.OrderSimpleData
import com.google.gson.Gson

internal class OrderStatueMessageHandler(private val activity: TripActivity) : (String) -> Unit {
    override fun invoke(s: String) {
        // Gson returns null for empty input, which is why the check below tests bean for null.
        val bean = Gson().fromJson(s, OrderSimpleData::class.java)
        // Status 10 or 12: the user has cancelled the order
        if (bean != null && (bean.status == 10 || bean.status == 12)) {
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
