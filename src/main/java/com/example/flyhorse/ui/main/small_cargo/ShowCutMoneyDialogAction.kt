/*
 * Lets the user enter a price difference for the current order in a dialog and submits it through
 * activity.callseatmoney. Editing is refused while orderState is 12, where the toast says the
 * difference is already paid. On success the callback dismisses the dialog, rewrites tv_gap_money
 * and sets orderState to 8 locally. Because 8 is not 12, the dialog can be opened again later to
 * change the amount.
 */
package com.example.flyhorse.ui.main.small_cargo

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.sinata.xldutils.utils.content
import cn.sinata.xldutils.utils.doubleTwo

import com.example.flyhorse.R
import com.example.flyhorse.ui.DialogUtil

/** 差价 */
class ShowCutMoneyDialogAction(private val activity: SmallCargoActivity) : () -> Unit {
    override fun invoke() {
        if (activity.orderBean.data.orderState == 12) {
            Toast.makeText(activity, "用户已支付差价，不能修改", Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = DialogUtil.getDialog(activity, R.layout.dialog_show_cha_money)
        val view = DialogUtil.getView(dialog)
        // The close icon and the cancel text both dismiss the dialog without submitting.
        view.findViewById<ImageView>(R.id.view_hint_close_car_cha).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_car_num_close_cha).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_sure_car_num_cha).setOnClickListener {
            // The field is read at tap time, so each press checks the latest input.
            val etNum = view.findViewById<EditText>(R.id.et_num_zg_cha)
            val amount = etNum.content
            // The checks run in order: empty or not a number, above 9999, then zero or below. Each
            // one shows a toast and keeps the dialog open for another try.
            if (amount.toDoubleOrNull() == null) {
                Toast.makeText(activity, "请输入金额", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (amount.toDouble() > 9999) {
                Toast.makeText(activity, "金额不能大于9999元", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Inputs such as 0 or -5 are caught here. 9999 itself passes the upper check because
            // it is not greater than 9999.
            if (amount.toDouble() <= 0) {
                Toast.makeText(activity, "金额不能小于0元", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            activity.callseatmoney(amount) {
                dialog.dismiss()
                val tvCha = activity.findViewById<TextView>(R.id.tv_gap_money)
                // The label is rebuilt from the parsed amount passed through doubleTwo, not from
                // the raw text.
                tvCha.text = "￥${amount.toDouble().doubleTwo()}差价(点击修改)"
                activity.orderBean.data.orderState = 8
                Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
