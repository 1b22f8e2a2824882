/*
 * Moves an order on by one step when the activity's action is triggered, with the step chosen by
 * orderState. States 2 to 4 and 12 change the state, report it through callStatue and redraw with
 * showStatueMapUI; state 4 first needs a number from showNumDialog. States 5 and 6 go through
 * sendCode and then a code dialog, which is checked by callNumberCargo before the final report
 * opens SmallOverActivity. Other states change nothing.
 */
package com.example.flyhorse.ui.main.small_cargo

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.utils.getContent
import com.example.flyhorse.R
import com.example.flyhorse.ui.DialogUtil
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

internal class SmallCargoClickAction(private val activity: SmallCargoActivity) : () -> Unit {

    override fun invoke() {
        val orderBean = activity.orderBean
        when (orderBean.data.orderState) {
            2, 3, 4 -> {
                if (orderBean.data.orderState == 4) {
                    // State 4 must first get a number from the dialog. State 5 is sent along with
                    // that number once it is entered, and the screen moves on when it is accepted.
                    activity.showNumDialog { num ->
                        activity.callStatue(num, 5) {
                            orderBean.data.orderState = 5
                            activity.showStatueMapUI(orderBean)
                        }
                    }
                } else {
                    // The state is incremented before callStatue, so state 2 sends 3 and state 3
                    // sends 4.
                    orderBean.data.orderState++
                    activity.callStatue(orderBean.data.orderState) { }
                    activity.showStatueMapUI(orderBean)
                }
            }
            5, 6 -> activity.sendCode {
                // Set before the dialog opens, so the later report sends 6 whether the press
                // started at 5 or 6.
                orderBean.data.orderState = 6
                val dialog = DialogUtil.getDialog(activity, R.layout.dialog_show_cargo_money)
                val viewContent = DialogUtil.getView(dialog)
                viewContent.find<ImageView>(R.id.view_hint_close_car).setOnClickListener {
                    dialog.dismiss()
                }
                viewContent.find<TextView>(R.id.tv_car_num_close).setOnClickListener {
                    dialog.dismiss()
                }
                viewContent.find<TextView>(R.id.tv_sure_car_num).setOnClickListener {
                    val numCode = viewContent.find<EditText>(R.id.et_num_zg).getContent()
                    // An empty code keeps the dialog open, shows a toast and makes no call.
                    if (numCode.isEmpty()) {
                        activity.toast("请输入验证码")
                        return@setOnClickListener
                    }
                    activity.callNumberCargo(numCode) {
                        dialog.dismiss()
                        activity.callStatue(activity.orderBean.data.orderState) {
                            // Started inside the callStatue callback, so this screen closes only
                            // after that callback runs.
                            activity.startActivity<SmallOverActivity>("orderId" to activity.orderId, "orderType" to activity.orderType)
                            activity.finish()
                        }
                    }
                }
            }
            8 -> activity.toast("等待用户支付差价")
            // State 12 goes back to 5 and is reported and redrawn like a forward step.
            12 -> {
                orderBean.data.orderState = 5
                activity.callStatue(orderBean.data.orderState) { }
                activity.showStatueMapUI(orderBean)
            }
        }
    }
}
