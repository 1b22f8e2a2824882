package com.example.flyhorse.ui.main

import android.content.Intent

import com.example.flyhorse.bean.RessignBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil

/**
 * Queries the reassign fee for the current order, then opens ReassignActivity with its id and
 * type.
 */
internal class QueryReassignMoneyAction(private val activity: TripActivity) : () -> Unit {
    override fun invoke() {
        val mMap = getMapByAny()
        mMap["orderId"] = activity.orderId
        mMap["orderType"] = activity.orderType

        val url = Api.queryReassignMoney
        callNet(activity, url, mMap) {
            val bean = activity.gson.fromJson<RessignBean>(it, RessignBean::class.java)
            var i: Intent
            // With no fee amount, ReassignActivity opens straight away without any confirmation.
            if (bean.data.amount.isNullOrEmpty()) {
                i = Intent(activity, ReassignActivity::class.java)
                i.putExtra("orderId", activity.orderId)
                i.putExtra("orderType", activity.orderType)
                activity.startActivity(i)
            } else {
                // With a fee, ReassignActivity opens only after the user confirms. The first
                // callback does nothing, and the amount goes along as "money".
                DialogUtil.getDelAndSureDialog(activity, "现在改派将收取${bean.data.amount}元改派费，您是否要进行改派？", {

                }, {
                    var i = Intent(activity, ReassignActivity::class.java)
                    i.putExtra("orderId", activity.orderId)
                    i.putExtra("orderType", activity.orderType)
                    i.putExtra("money", bean.data.amount.toString())
                    activity.startActivity(i)
                })
            }

        }
    }
}
