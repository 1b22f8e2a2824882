/*
 * Withdraws money to one of the driver's bank cards. The cards are loaded once when the screen
 * opens, and the allowed amount comes from the cached driver, chosen by type. A withdrawal needs a
 * card, a positive amount and no more than available(). After it succeeds, the driver is fetched
 * again and cached before the screen closes.
 */
package com.example.flyhorse.ui.mine.money_bag

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent
import cn.sinata.xldutils.utils.getFormatTwo
import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.bean.CardListBean
import com.example.flyhorse.bean.UserBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.CardListPopAdapter
import com.example.flyhorse.utils.Cache.CacheKey
import kotlinx.android.synthetic.main.activity_apply_money.*
import org.jetbrains.anko.toast

/** Withdrawal: "type" "1" = reward balance (MineAwardActivity), "2" = business income (AllIncomeDetailActivity). */
class ApplyMoneyActivity : MyBaseActivity() {
    /**
     * A missing extra falls back to "1"; any value other than "1" reads the business income.
     */
    val type by lazy { intent.getStringExtra("type") ?: "1" }
    val cardAdapter by lazy { CardListPopAdapter() }
    /**
     * Null until a card is tapped in the dialog; it is sent as the card's id unchanged.
     */
    var bankCardId: Any? = null

    /** What may be withdrawn, from the cached driver. */
    private fun available(): Double =
        if (type == "1") CacheKey.userInfo.balance else CacheKey.userInfo.laveBusinessMoney

    override fun setContentView() {
        setContentView(R.layout.activity_apply_money)
    }

    override fun initView() {
        setTitleText("提现")
        tv_money.text = "可提现金额：¥${getFormatTwo(available())}"
        callNet(this, Api.queryBankCard, getMapByAny()) {
            // The cards arrive only after this request; a tap before then sees an empty list and
            // is told to add a card.
            cardAdapter.data.addAll(gson.fromJson(it, CardListBean::class.java).data)
        }
    }

    override fun setOnclick() {
        tv_card.clickDelay {
            if (cardAdapter.data.isEmpty()) {
                toast("请先添加银行卡")
                return@clickDelay
            }
            val rv = RecyclerView(this)
            rv.layoutManager = LinearLayoutManager(this)
            rv.adapter = cardAdapter
            val dialog = AlertDialog.Builder(this).setTitle("选择银行卡").setView(rv).show()
            // The listener is set again on each opening and captures that opening's dialog, so a
            // pick dismisses the right one.
            cardAdapter.setOnItemClickListener { _, position ->
                val card = cardAdapter.data[position]
                bankCardId = card.id
                tv_card.text = "${card.bank} ${card.code}"
                dialog.dismiss()
            }
        }
        tv_sure.clickDelay {
            // Text that is not a number gives null, which is rejected below together with zero and
            // negatives.
            val money = et_money.getContent().toDoubleOrNull()
            if (bankCardId == null) {
                toast("请选择银行卡")
                return@clickDelay
            }
            if (money == null || money <= 0) {
                toast("请输入提现金额")
                return@clickDelay
            }
            // For example, with 100.0 available, 100 passes and 100.01 is refused.
            if (money > available()) {
                toast("提现金额不能大于可提现金额")
                return@clickDelay
            }
            val map = getMapByAny()
            map["type"] = type
            // The raw text is sent, not the parsed number, so the amount goes out exactly as
            // typed.
            map["money"] = et_money.getContent()
            map["bankCardId"] = bankCardId
            callNet(this, Api.withdrawal, map) {
                // Reload the driver so the balances shown by the callers are current.
                callNet(this, Api.queryInfo, getMapByAny()) {
                    CacheKey.saveUserInfo(gson.fromJson(it, UserBean::class.java).data)
                    toast("申请成功")
                    finish()
                }
            }
        }
    }
}
