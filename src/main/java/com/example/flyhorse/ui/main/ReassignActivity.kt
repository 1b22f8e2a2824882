/*
 * Shows the reassignment fee passed in money. It then posts orderId, orderType, money and an
 * optional reason to reassignOrder. On success it broadcasts event 10004 and closes.
 */
package com.example.flyhorse.ui.main

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny

import kotlinx.android.synthetic.main.activity_reassign.*

import org.greenrobot.eventbus.EventBus

/**
 * Sends the reassignment of one order, or of the passengers chosen in SelectPeopleActivity
 * ("orderId" is then their ids joined by ",").
 */
class ReassignActivity : MyBaseActivity() {
    val orderId by lazy { intent.getStringExtra("orderId") }
    val orderType by lazy { intent.getStringExtra("orderType") }
    /**
     * Null or empty means a free reassignment. Any other text is shown exactly as passed.
     */
    val money by lazy { intent.getStringExtra("money") }

    override fun setContentView() {
        setContentView(R.layout.activity_reassign)
    }

    override fun initView() {
        setTitleText("申请改派")
        // For example, money "5" shows 改派需支付5元, while null or "" shows 免费改派.
        tv_money.text = if (money.isNullOrEmpty()) "免费改派" else "改派需支付${money}元"
    }

    override fun setOnclick() {
        tv_sure.clickDelay {
            val p = getMapByAny()
            p["orderId"] = orderId
            p["orderType"] = orderType
            // formRequest drops a null money, so a free reassignment from a missing extra sends no
            // money field. An empty string is still sent, as an empty value.
            p["money"] = money
            // Added only when typed, so an empty box sends no reason key at all.
            if (et_reason.getContent().isNotEmpty()) p["reason"] = et_reason.getContent()
            callNet(this, Api.reassignOrder, p) {
                showToast("申请成功")
                // 10004: TripActivity / SmallCargoActivity close, TripCityActivity reloads its orders
                EventBus.getDefault().post(BaseEvent(10004))
                // Closes only after the event is posted, and only on a code-200 reply. On failure
                // the screen stays open for another try.
                finish()
            }
        }
    }
}
