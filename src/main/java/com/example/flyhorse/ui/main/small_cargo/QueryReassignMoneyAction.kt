/*
 * Asks the server for the reassignment fee of the current order and then opens ReassignActivity.
 * The request carries activity.orderId and orderType. The reply is parsed into RessignBean with
 * the activity's shared Gson instance.
 */
package com.example.flyhorse.ui.main.small_cargo

import com.example.flyhorse.bean.RessignBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.ui.main.ReassignActivity

import org.jetbrains.anko.startActivity

/** 改派费 */
class QueryReassignMoneyAction(private val activity: SmallCargoActivity) : () -> Unit {
    override fun invoke() {
        val map = getMapByAny()
        map.put("orderId", activity.orderId)
        map.put("orderType", activity.orderType)
        callNet(activity, Api.queryReassignMoney, map) { s ->
            val ressignBean = activity.gson.fromJson(s, RessignBean::class.java)
            // A null or empty amount is treated as no fee, so the screen opens at once with no
            // money extra. Any other amount must first be confirmed by the user.
            if (ressignBean.data.amount.isNullOrEmpty()) {
                activity.startActivity<ReassignActivity>(
                    "orderId" to activity.orderId,
                    "orderType" to activity.orderType,
                )
            } else {
                // The first lambda is empty, so declining starts nothing. Confirming passes the
                // quoted amount on as the money extra.
                DialogUtil.getDelAndSureDialog(
                    activity,
                    "现在改派将收取${ressignBean.data.amount}元改派费，您是否要进行改派？",
                    {},
                    {
                        activity.startActivity<ReassignActivity>(
                            "orderId" to activity.orderId,
                            "orderType" to activity.orderType,
                            "money" to ressignBean.data.amount.toString(),
                        )
                    })
            }
        }
    }
}
