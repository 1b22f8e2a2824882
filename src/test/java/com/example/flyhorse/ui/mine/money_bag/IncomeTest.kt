/*
 * Tests the income screens against the stub server: the reward balance with its detail, withdrawal
 * and record lists, the business income page that must reload on resume, and the deductions list
 * that pages by ten. Both withdrawals go through one shared helper that picks a card and walks the
 * amount checks, and each test then checks the server's driver amounts and what the screens show
 * afterwards.
 */
package com.example.flyhorse.ui.mine.money_bag

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import com.example.flyhorse.AppTest
import com.example.flyhorse.R
import kotlinx.android.synthetic.main.activity_all_detail_income.*
import kotlinx.android.synthetic.main.activity_apply_money.et_money
import kotlinx.android.synthetic.main.activity_apply_money.tv_card
import kotlinx.android.synthetic.main.activity_apply_money.tv_sure
import kotlinx.android.synthetic.main.activity_base_recycler.recycler_view
import kotlinx.android.synthetic.main.activity_mine_award.*
import kotlinx.android.synthetic.main.activity_mine_award.tv_tixian
import kotlinx.android.synthetic.main.activity_mine_income.*
import kotlinx.android.synthetic.main.fragment_base_recycler.*
import kotlinx.android.synthetic.main.item_all_income_detail.view.*
import kotlinx.android.synthetic.main.item_money_detail.view.tv_title
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Row
import java.time.Duration

class IncomeTest : AppTest() {

    /** Picks the first card, checks the refusals, then withdraws [money]. */
    private fun withdraw(a: ApplyMoneyActivity, money: String) {
        // The card list arrives with a reply, so it is awaited before the picker is opened.
        waitUntil("cards") { a.cardAdapter.data.isNotEmpty() }
        click(a.tv_card)
        // The click goes to the parent of the first card-name view, the row holding it, not to the
        // text itself.
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_card_name).parent as View)
        click(a.tv_sure)
        assertEquals("请输入提现金额", toast())
        // 100000 exceeds both balances these tests withdraw from (200 and 500), so it trips the
        // limit check.
        a.et_money.setText("100000")
        click(a.tv_sure)
        assertEquals("提现金额不能大于可提现金额", toast())
        a.et_money.setText(money)
        click(a.tv_sure)
        waitToast("申请成功")
    }

    @Test
    fun rewardBalanceDetailsWithdrawalAndRecords() {
        click(open(MineIncomeActivity::class.java).tv_mine_award)
        val award = follow(MineAwardActivity::class.java)
        // The reward balance of 200 is shown with a yuan sign and two decimals.
        assertEquals("¥200.00", award.text(R.id.tv_money))
        click(award.tv_detail)
        val detail = follow(IncomeDetailActivity::class.java)
        waitUntil("income") { detail.rv_base.childCount == 2 }
        // Of the two income rows, the first is the reward for completing 10 orders.
        assertEquals("完成10单奖励", detail.rv_base.getChildAt(0).tv_title.text)
        // The award screen's views can still be clicked while the detail screen started from it is
        // open.
        click(award.tv_tixian)
        withdraw(follow(ApplyMoneyActivity::class.java), "50")
        // Withdrawing 50 from 200 leaves 150 on the server.
        assertEquals(150.0, server.driver.balance, 0.0)
        assertEquals("¥150.00", open(MineAwardActivity::class.java).text(R.id.tv_money))
        click(award.tv_record)
        val records = follow(CloseRecordActivity::class.java)
        waitUntil("records") { records.rv_base.childCount == 2 }
        // The newest record comes first: a withdrawal under review to the card ending 2222.
        assertEquals("提现至中国银行(2222)（审核中）", records.rv_base.getChildAt(0).tv_title.text)
    }

    @Test
    fun businessIncomeReloadsOnResumeAfterWithdrawal() {
        val c = launch(AllIncomeDetailActivity::class.java)
        val a = c.get()
        // The page is ready only when both the two rows and the withdrawable 500 are shown.
        waitUntil("income") { a.rv_base.childCount == 2 && a.text(R.id.tv_money) == "¥500.00" }
        assertEquals("历史总收益：¥1800.00", a.tv_all_money.text)
        // Row amounts are shown signed, as in -5.65.
        assertEquals("-5.65", a.rv_base.getChildAt(0).tv_rank_money.text)
        assertEquals("物流费用", a.rv_base.getChildAt(1).tv_car_money_name.text)
        click(a.tv_tixian)
        withdraw(follow(ApplyMoneyActivity::class.java), "120.5")
        // Withdrawing 120.5 of 500 leaves 379.5 of business money on the server.
        assertEquals(379.5, server.driver.laveBusinessMoney, 0.0)
        // The resume makes the page load again, and the new amount shows as ¥379.50.
        c.pause().resume()
        waitUntil("reload") { a.text(R.id.tv_money) == "¥379.50" }
        click(a.tv_right_commit)
        val list = follow(IncomeCommitDetailActivity::class.java)
        // The withdrawal list now has three rows, with the new one first.
        waitUntil("withdrawals") { list.recycler_view.childCount == 3 }
        assertEquals("提现至中国银行(2222)（审核中）", list.recycler_view.getChildAt(0).tv_title.text)
    }

    @Test
    fun deductionsPageByTen() {
        // Eleven penalties of 5.0 join the one already listed, twelve in all, so page one holds
        // ten and page two the last two.
        repeat(11) { server.driver.acct.penalties += Row(money = 5.0, insertTime = "2025-03-01 10:00:00", reason = "超时$it") }
        click(open(MineIncomeActivity::class.java).tv_del_money_detail)
        val a = follow(DelMoneyDetailActivity::class.java)
        waitUntil("page 1") { a.rv_base.adapter!!.itemCount == 10 }
        // The first row is that earlier penalty, not one of the eleven added.
        assertEquals("乘客投诉：未按时到达", a.rv_base.getChildAt(0).tv_title.text)
        a.srl_base.autoLoadMore()
        // Advancing the main looper by a second runs the posted and delayed work of the load-more.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil("page 2") { a.rv_base.adapter!!.itemCount == 12 }
        // A second page shorter than ten ends the list, and the classic footer then shows its
        // no-more-data title.
        assertEquals("没有更多数据了", a.srl_base.refreshFooter!!.view.findViewById<TextView>(com.scwang.smart.refresh.footer.classics.R.id.srl_classics_title).text)
    }
}
