package com.example.flyhorse.ui.main.small_cargo

import android.os.Handler
import android.os.Looper

import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.bean.OrderSimpleData
import com.google.gson.Gson

/** 判断小货订单状态 */
class CheckOrderStatueCallback(private  val activity: SmallCargoActivity) : (String) -> Unit {
    override fun invoke(data: String) {
        val bean = Gson().fromJson(data, OrderSimpleData::class.java)
        // Gson yields null for an empty body, and that case does nothing.
        if (bean != null) {
            // Status 10 is announced as a cancellation and closes the screen on the UI thread
            // (12 is the paid difference).
            if (bean.status == 10){
                Handler(Looper.getMainLooper()).post {
                    MyApplication.tTsManager.setVideoText("用户已取消订单")
                    activity.finish()
                }
            }
        }
    }
}
