/*
 * Tests the small-cargo order flow: a pushed order is grabbed, the slide button advances states
 * with a phone-tail check, the price difference is set and paid, delivery is confirmed with a
 * code, and reassignment or cancel closes the screen. `cargo` opens the screen with the order type
 * read from the server's stored order, and waits for the cargo line to fill so taps act on a
 * loaded order. Dialog input goes through `enter`, which types into a field and taps a confirm
 * view of the latest dialog. `state(id)` reads the server state, so each UI step is checked
 * against what was stored.
 */
package com.example.flyhorse.ui.main

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.flyhorse.AppTest
import com.example.flyhorse.R
import com.example.flyhorse.ui.main.small_cargo.SmallCargoActivity
import com.example.flyhorse.ui.main.small_cargo.SmallOverActivity
import kotlinx.android.synthetic.main.activity_trip_cargo.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

class SmallCargoTest : AppTest() {
    private fun Activity.t(id: Int) = findViewById<TextView>(id).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog()!!

    private fun enter(d: Dialog, et: Int, ok: Int, s: String) {
        d.findViewById<EditText>(et).setText(s)
        click(d.findViewById(ok))
    }

    /**
     * The `!!` fails at once if the server holds no order with this id.
     */
    private fun cargo(id: Int) = open(SmallCargoActivity::class.java, "orderId" to "$id", "orderType" to "${server.orders[id]!!.orderType}")
        .also { a -> waitUntil("order $id") { a.tv_people_cargo.text.isNotEmpty() } }

    @Test
    fun pushedCargoOrderIsShownAndGrabbed() {
        push()
        // Booking parameters map onto the pushed card: cargo type 2 with 3 pieces shows as
        // "贵重物品X3", and a tip of 6 shows as "6.00元加急费".
        passenger("book?orderType=4&tipMoney=6&cargoType=2&peopleNumber=3")
        waitUntil("pushed order") { shadowOf(app).peekNextStartedActivity() != null }
        val g = follow(GetOrderFragment::class.java)
        waitUntil("order shown") { g.t(R.id.tv_cargo_num) == "贵重物品X3" }
        assertEquals("新乘客-13900001111", g.t(R.id.tv_name))
        assertEquals("6.00元加急费", g.t(R.id.tv_cargo_money))
        click(g.findViewById(R.id.tv_sure))
        waitToast("抢单成功")
        val a = follow(SmallCargoActivity::class.java)
        waitUntil("cargo screen") { a.t(R.id.tv_title) == "准备出发" }
        // The newest order has the highest key; `lastKey` implies the server keeps orders in a
        // sorted map. After the grab it is in state 2.
        assertEquals(2, state(server.orders.lastKey()))
    }

    @Test
    fun slideDrivesTheOrderAndRefusesAWrongPhoneTail() {
        val a = cargo(301)
        click(a.slide_btn)
        waitUntil("3") { state(301) == 3 }
        click(a.slide_btn)
        waitUntil("4") { state(301) == 4 }
        click(a.slide_btn)
        // At state 4 a wrong tail keeps the "waiting for pickup" title; the right tail, 0001,
        // moves the order to 5 and shows "delivering".
        tail("2222")
        waitToast("手机尾号错误")
        assertEquals("等待取货", a.t(R.id.tv_title))
        click(a.slide_btn)
        tail("0001")
        waitUntil("5") { state(301) == 5 && a.t(R.id.tv_title) == "送货中" }
    }

    @Test
    fun priceDifferenceIsCheckedSetAndPaid() {
        push()
        val a = cargo(302)
        assertEquals("补差价", a.tv_gap_money.text.toString())
        click(a.tv_gap_money)
        val d = dialog()
        // Each bad amount gives its own toast: empty or a lone "." is not a number, 10000 is over
        // the 9999 cap, and 0 is refused as not positive.
        for ((s, msg) in listOf("" to "请输入金额", "." to "请输入金额", "10000" to "金额不能大于9999元", "0" to "金额不能小于0元")) {
            enter(d, R.id.et_num_zg_cha, R.id.tv_sure_car_num_cha, s)
            assertEquals(msg, toast())
        }
        // A valid amount is shown with two decimals (12.5 becomes "12.50") and sets the order to
        // state 8.
        enter(d, R.id.et_num_zg_cha, R.id.tv_sure_car_num_cha, "12.5")
        waitToast("设置成功")
        assertEquals("￥12.50差价(点击修改)", a.tv_gap_money.text.toString())
        assertEquals(8, state(302))
        click(a.slide_btn)
        // While the difference is unpaid, the slide only shows a toast.
        assertEquals("等待用户支付差价", toast())
        // Cancelling another order (303) must not close this screen; only this order's payment
        // moves it to state 12.
        passenger("cancel?orderId=303")
        passenger("payDifference?orderId=302")
        waitUntil("paid") { a.orderBean.data.orderState == 12 }
        assertFalse(a.isFinishing)
        click(a.tv_gap_money)
        assertEquals("用户已支付差价，不能修改", toast())
        // A freshly opened screen for the paid order can slide on to state 5.
        val b = cargo(302)
        click(b.slide_btn)
        waitUntil("5") { state(302) == 5 }
        assertFalse(b.isFinishing)
    }

    @Test
    fun deliveryCodeFinishesTheOrder() {
        // The 8.0 tip is set before the screen opens, so the summary and money line show 8.0.
        server.orders[303]!!.tipMoney = 8.0
        val a = cargo(303)
        click(a.slide_btn)
        waitUntil("code dialog") { dialog().findViewById<EditText>(R.id.et_num_zg) != null }
        val d = dialog()
        enter(d, R.id.et_num_zg, R.id.tv_sure_car_num, "")
        assertEquals("请输入验证码", toast())
        // The order's own pickup code ends the delivery, sets state 6 and opens the summary.
        enter(d, R.id.et_num_zg, R.id.tv_sure_car_num, server.orders[303]!!.pickUpCode)
        waitUntil("delivered") { a.isFinishing }
        val o = follow(SmallOverActivity::class.java)
        waitUntil("summary") { o.t(R.id.tv_pay_result_small_money) == "其中含加急费用：¥8.0" }
        assertEquals("已送达", o.t(R.id.tv_title))
        assertEquals("8.0元加急费", o.t(R.id.tv_money_cargo))
        assertEquals(6, state(303))
    }

    @Test
    fun reassignAndPushedCancelCloseTheScreen() {
        push()
        val a = cargo(301)
        click(a.findViewById(R.id.tv_Right))
        waitUntil("fee") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isShown == true }
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val r = follow(ReassignActivity::class.java)
        assertEquals("改派需支付5.0元", r.t(R.id.tv_money))
        click(r.findViewById(R.id.tv_sure))
        waitToast("申请成功")
        waitUntil("closed") { a.isFinishing }
        assertEquals(11, state(301))
        // After the reassignment with its 5.0 fee, the driver balance must read 195.0.
        assertEquals(195.0, server.driver.balance, 0.0)
        // A pushed cancel or reassign closes the open cargo screen and has text-to-speech announce
        // the matching message.
        for ((id, act, said) in listOf(Triple(302, "cancel", "用户已取消订单"), Triple(303, "reassign", "用户已改派订单"))) {
            val b = cargo(id)
            passenger("$act?orderId=$id")
            waitUntil(act) { b.isFinishing }
            assertEquals(said, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        }
    }
}
