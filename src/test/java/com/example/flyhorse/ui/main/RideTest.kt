/*
 * Covers the driver's ride flow for intercity and taxi orders, from a pushed order to settlement,
 * using test-server orders addressed by id. `passenger(...)` plays the other party's requests, and
 * `state(id)` reads an order's server state, so each UI step is checked against the stored state
 * number. Grabs, state advances, phone-tail checks, reassignment, fees and cancels are tested in
 * turn, with the main looper advanced by hand wherever a countdown or poll matters. `push()` turns
 * on the push channel; tests that skip it depend on polling instead. Order types used here are 1
 * and 2 for rides; the cargo test uses 4 and the city trip uses 3.
 */
package com.example.flyhorse.ui.main

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AmapNaviPage
import com.example.flyhorse.AppTest
import com.example.flyhorse.R
import com.example.flyhorse.ui.main.major.MajorMoneyDetailActivity
import com.example.flyhorse.ui.main.major.MajorSureMoneyActivity
import com.example.flyhorse.ui.main.small_cargo.SmallCargoActivity
import com.example.flyhorse.ui.to_city.TripCityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder
import java.time.Duration
import java.time.LocalDateTime

class RideTest : AppTest() {
    /**
     * A pushed order shows up as a started activity, so this waits for one and then follows it as
     * the grab screen.
     */
    private fun pushed(): GetOrderFragment {
        waitUntil("pushed order") { shadowOf(app).peekNextStartedActivity() != null }
        return follow(GetOrderFragment::class.java)
    }
    private fun Activity.tv(id: Int) = findViewById<TextView>(id)
    /**
     * Extras are passed as strings. The slide button gets its label only once the order has
     * loaded, so waiting for it keeps later taps from acting on an empty order.
     */
    private fun trip(id: Int, type: Int) = open(TripActivity::class.java, "orderId" to "$id", "orderType" to "$type")
        .also { a -> waitUntil("order") { a.text(R.id.slide_btn).isNotEmpty() } }
    private fun slide(a: Activity) = click(a.tv(R.id.slide_btn))

    @Test
    fun pushedOrderIsGrabbedOrClosesWhenTheCountdownRunsOut() {
        push()
        passenger("book?orderType=1")
        val d = pushed()
        // The route to the passenger must be measured and shown (7.8 km here) before the grab is
        // tried.
        waitUntil("route") { d.text(R.id.tv_tance) == "全程约7.8km" }
        // The grab button counts down from 15 seconds.
        assertEquals("抢单15S", d.text(R.id.tv_sure))
        click(d.tv(R.id.tv_sure))
        waitToast("抢单成功")
        // A successful grab moves the order to state 2 and opens the trip screen for that order.
        assertEquals(2, state(304))
        assertEquals("304", follow(TripActivity::class.java).orderId)
        passenger("book?orderType=1")
        val e = pushed()
        // After 3 seconds on the main looper the countdown reads 15 - 3 = 12. Another 13 seconds
        // passes 15, so the screen closes and the order stays in state 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("抢单12S", e.text(R.id.tv_sure))
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(13))
        assertTrue(e.isFinishing)
        assertEquals(1, state(305))
    }

    @Test
    fun tripMovesThroughItsStatesWithThePhoneTail() {
        // Each slide of an intercity order advances the server state one step: 2 to 3, then 3 to 4
        // (waiting for the passenger).
        val a = trip(101, 1)
        assertEquals("出发前往预约地点", a.text(R.id.slide_btn))
        click(a.tv(R.id.iv_to_gd))
        // Navigation must aim at the order's pickup coordinate.
        assertEquals(LatLng(30.6574, 104.0657), AmapNaviPage.getInstance().lastParams!!.end.coordinate)
        click(a.tv(R.id.iv_phone))
        assertEquals("tel:13911112222", shadowOf(app).nextStartedActivity.dataString)
        slide(a)
        waitUntil("3") { state(101) == 3 }
        slide(a)
        waitUntil("4") { state(101) == 4 }
        assertEquals("等待客户", a.text(R.id.tv_title))
        // The waiting timer is drawn inside the car marker's icon view; "00:0" means it is still
        // under ten seconds.
        waitUntil("wait timer") { a.carMarker!!.getIcon()!!.view!!.findViewById<TextView>(R.id.tv_hint).text.startsWith("您已等待00:0") }
        slide(a)
        // A three-digit tail is refused with a toast before any request is sent. A wrong
        // four-digit tail is refused by the server, so the state stays 4 and the button keeps its
        // label.
        tail("123")
        assertEquals("请输入4位手机尾号", toast())
        tail("0000")
        waitToast("手机尾号错误")
        assertEquals(4, state(101))
        assertEquals("乘客已上车", a.text(R.id.slide_btn))
        slide(a)
        tail("2222")
        waitUntil("5") { state(101) == 5 }
        assertEquals("服务中", a.text(R.id.tv_title))
        slide(a)
        waitUntil("6") { state(101) == 6 }
        // State 6 hands over to the fee confirmation screen for the same order.
        assertEquals("101", follow(MajorSureMoneyActivity::class.java).orderId)
    }

    @Test
    fun taxiIsSettledThroughThePayTypePopup() {
        // For a taxi order (type 2), the first slide goes straight to state 4 without passing
        // through 3.
        val a = trip(104, 2)
        slide(a)
        waitUntil("4") { state(104) == 4 }
        slide(a)
        tail("5555")
        waitUntil("5") { state(104) == 5 }
        slide(a)
        // Ending a taxi trip opens a pay-type popup, then asks for the tail again. The order ends
        // in state 8 with pay manner 1, and the trip screen closes.
        val popup = shadowOf(app).latestPopupWindow!!.contentView
        click(popup.findViewById(R.id.tv_select_ok))
        click(popup.findViewById(R.id.tv_ok))
        tail("5555")
        waitToast("完成订单，请刷新界面")
        assertEquals(8, state(104))
        assertEquals(1, server.orders[104]!!.payManner)
        assertTrue(a.isFinishing)
    }

    @Test
    fun earlyReservationIsRefusedReassignAsksForAFeeAndACancelClosesTheTrip() {
        // The time two hours ahead is formatted as "yyyy-MM-dd HH:mm:ss" by replacing the ISO "T"
        // and cutting off fractional seconds.
        val at = LocalDateTime.now().plusHours(2).toString().replace('T', ' ').take(19)
        passenger("book?orderType=2&driverId=1&reservation=2&travelTime=" + URLEncoder.encode(at, "UTF-8"))
        val a = trip(304, 2)
        slide(a)
        // The booking is two hours away, beyond the 30-minute window, so the slide is refused and
        // the state stays 2.
        assertEquals("只能在预约时间的半小时内出行", toast())
        assertEquals(2, state(304))
        click(a.tv_Right)
        waitUntil("free reassign") { shadowOf(app).peekNextStartedActivity() != null }
        // Order 304 can be reassigned for free. Applying sets state 11 and closes its trip screen.
        val r = follow(ReassignActivity::class.java)
        assertEquals("免费改派", r.text(R.id.tv_money))
        click(r.tv(R.id.tv_sure))
        waitToast("申请成功")
        assertEquals(11, state(304))
        assertTrue(a.isFinishing)

        val b = trip(101, 1)
        click(b.tv_Right)
        val d = { ShadowDialog.getLatestDialog() as AlertDialog }
        // Order 101 instead asks to confirm a 5.0 fee first, and the same amount is shown on the
        // reassign screen.
        waitUntil("fee dialog") { d().findViewById<TextView>(android.R.id.message)!!.text == "现在改派将收取5.0元改派费，您是否要进行改派？" }
        click(d().getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals("改派需支付5.0元", follow(ReassignActivity::class.java).text(R.id.tv_money))
        // with no push channel the status poll sees the cancel
        passenger("cancel?orderId=101")
        // Advancing the looper 3 seconds lets the status poll run and see the cancel.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil("polled cancel") { b.isFinishing }

        push()
        // With pushes on, cancelling order 102 must close only its own screen; the trip for 104
        // stays open.
        val other = trip(104, 2)
        val c = trip(102, 1)
        passenger("cancel?orderId=102")
        waitToast("用户已取消订单")
        assertTrue(c.isFinishing)
        assertFalse(other.isFinishing)
    }

    @Test
    fun tapsAndFixesBeforeTheOrderHasLoadedAreIgnored() {
        // The API points at an unreachable local port, so orders never load. Every visible control
        // and a location fix must then be ignored without closing any of the three trip screens.
        System.setProperty("flyhorse.api", "http://127.0.0.1:1/")
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (a in listOf(open(TripActivity::class.java, "orderId" to "101", "orderType" to "1"), open(SmallCargoActivity::class.java, "orderId" to "301", "orderType" to "4"),
                open(TripCityActivity::class.java, "orderId" to "201", "orderType" to "3"))) {
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.6; longitude = 104.0 })
            listOf(R.id.iv_move, R.id.iv_to_gd, R.id.iv_police, R.id.iv_phone, R.id.slide_btn)
                .mapNotNull { a.findViewById<View>(it) }.filter { it.isShown }.forEach { click(it) }
            assertFalse(a.isFinishing)
        }
    }

    @Test
    fun feesAreConfirmedThenPaidOnPushWithNonZeroDetailRows() {
        push()
        val m = open(MajorSureMoneyActivity::class.java, "orderId" to "103", "orderType" to "1")
        waitUntil("fare") { m.text(R.id.tv_all_money).isNotEmpty() }
        // Only the road toll is entered (10). After confirming, the order is in state 7 with toll
        // 10.0 and parking 0.0.
        m.findViewById<EditText>(R.id.et_long_go_money).setText("10")
        click(m.tv(R.id.tv_sure))
        waitUntil("confirmed") { m.isFinishing }
        assertEquals(7, state(103))
        assertEquals(10.0, server.orders[103]!!.roadTollMoney, 0.0)
        assertEquals(0.0, server.orders[103]!!.parkMoney, 0.0)
        val o = follow(OrderOverActivity::class.java)
        // The summary waits for payment, shows the order total, and changes to paid when the
        // passenger's payment is pushed.
        waitUntil("summary") { o.text(R.id.tv_pay_result_title) == "待乘客支付" }
        assertEquals("￥${server.orders[103]!!.orderMoney}", o.text(R.id.tv_pay_result_money))
        passenger("pay?orderId=103")
        waitUntil("paid") { o.text(R.id.tv_pay_result_title) == "乘客已支付" }
        click(o.tv(R.id.tv_pay_result_small_money))
        val d = follow(MajorMoneyDetailActivity::class.java)
        waitUntil("detail") { d.text(R.id.tv_all_money).isNotEmpty() }
        val shown = { id: Int -> d.findViewById<View>(id).visibility == View.VISIBLE }
        // The detail screen shows only rows with a value: the base fare and the 10.0 toll, but not
        // parking, waiting or long-distance.
        assertEquals(listOf(true, true, false, false, false), listOf(R.id.rl_start_num, R.id.rl_long_go_money,
            R.id.rl_stop_car_money, R.id.rl_wait_name, R.id.rl_long_distance_money).map(shown))
    }

    @Test
    fun taxiFareIsFilledOutAndACancelledOrderShowsItsPanel() {
        val f = open(FillOutActivity::class.java, "orderId" to "105", "orderType" to "2")
        // An empty fare is refused. A fare of 35 closes the screen, sets state 7 and shows "￥35.0"
        // on the unpaid summary.
        click(f.tv(R.id.tv_sure))
        assertEquals("请输入正确的车费", toast())
        f.findViewById<EditText>(R.id.et_money).setText("35")
        click(f.tv(R.id.tv_sure))
        waitUntil("filled out") { f.isFinishing }
        assertEquals(7, state(105))
        val o = follow(OrderOverActivity::class.java)
        waitUntil("summary") { o.text(R.id.tv_pay_result_money) == "￥35.0" }
        assertEquals("待支付", o.text(R.id.tv_title))

        // Cancelled order 107 shows the cancel panel with its status, who cancelled, the reason
        // and the remark.
        val c = open(OrderOverActivity::class.java, "orderId" to "107", "orderType" to "1")
        waitUntil("cancel panel") { c.findViewById<View>(R.id.ll_order_cancel).visibility == View.VISIBLE }
        assertEquals(listOf("已取消", "乘客", "行程有变", "无"),
            listOf(R.id.tv_title, R.id.tv_cancel_to, R.id.tv_cancel_result, R.id.tv_cancel_s).map { c.text(it) })
    }
}
