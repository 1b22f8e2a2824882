/*
 * Asks the server what reassigning the current order would cost, then opens ReassignActivity with
 * the order id and type. When a fee is returned, the user must confirm it in a dialog before the
 * screen opens.
 */
package com.example.flyhorse.ui.main

import android.content.Intent

import com.example.flyhorse.bean.RessignBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil

internal class QueryReassignMoneyAction(private val activity: TripActivity) : () -> Unit {
    override fun invoke() {
        val params = getMapByAny()
        params["orderId"] = activity.orderId
        params["orderType"] = activity.orderType

        callNet(activity, Api.queryReassignMoney, params) {
            val bean = activity.gson.fromJson<RessignBean>(it, RessignBean::class.java)
            // When no amount comes back, the reassign screen opens at once with no prompt and no
            // money extra.
            if (bean.data.amount.isNullOrEmpty()) {
                var intent = Intent(activity, ReassignActivity::class.java)
                intent.putExtra("orderId", activity.orderId)
                intent.putExtra("orderType", activity.orderType)
                activity.startActivity(intent)
            } else {
                // With amount "5" the dialog names a 5 yuan fee. Cancel does nothing, and confirm
                // also passes the amount as the "money" extra.
                DialogUtil.getDelAndSureDialog(activity, "现在改派将收取${bean.data.amount}元改派费，您是否要进行改派？", {

                }, {
                    var intent = Intent(activity, ReassignActivity::class.java)
                    intent.putExtra("orderId", activity.orderId)
                    intent.putExtra("orderType", activity.orderType)
                    intent.putExtra("money", bean.data.amount.toString())
                    activity.startActivity(intent)
                })
            }

        }
    }
}
