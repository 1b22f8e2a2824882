/*
 * Reacts to order-status pushes that arrive through MyApplication.OrderStatueView for the order
 * shown in SmallCargoActivity. It matches a push by comparing the pushed orderId as a string with
 * activity.orderId. Each branch posts its UI work to the main looper, whatever thread calls
 * orderInfo.
 */
package com.example.flyhorse.ui.main.small_cargo

import android.os.Handler
import android.os.Looper

import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.bean.OrderSimpleData

class AddSockectCancelListener(private  val activity: SmallCargoActivity) : MyApplication.OrderStatueView {
    override fun orderInfo(data: OrderSimpleData?) {
        if (data!=null) {
            //判断本订单是否已取消或改派
            if ((data.status == 10 || data.status == 11) && data.orderId.toString() == activity.orderId) {
                Handler(Looper.getMainLooper()).post {
                    if (data.status == 10) {
                        MyApplication.tTsManager.setVideoText("用户已取消订单")
                    } else {
                        MyApplication.tTsManager.setVideoText("用户已改派订单")
                    }
                    activity.finish()
                }
            }
            // The status test keeps the two branches apart, so a cancelled or reassigned order is
            // only closed and never re-fetched. For example, orderType 4 with status 10 finishes
            // the screen and skips callOrder.
            if ((data.orderType == 4 || data.orderType == 5) && data.orderId.toString() == activity.orderId && data.status!=10 && data.status!=11){
                Handler(Looper.getMainLooper()).post {
                    activity.callOrder()
                }
            }
        }
    }
}
