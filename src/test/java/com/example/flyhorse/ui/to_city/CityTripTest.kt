/*
 * Tests the cross-city trip screen against the stub server, which holds orders 201, 202 and 203
 * for one trip and can push a new order or a passenger's cancellation. Helpers open the trip for
 * order 201, read list rows as "name status" strings, read and confirm the latest dialog and check
 * what text-to-speech last said. The tests slide the trip button through the passenger states,
 * move a waiting passenger up, reassign chosen passengers for a fee, show the fare summary once
 * all are delivered, and close the trip when every passenger cancels.
 */
package com.example.flyhorse.ui.to_city

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.flyhorse.AppTest
import com.example.flyhorse.R
import com.example.flyhorse.ui.main.ReassignActivity
import kotlinx.android.synthetic.main.activity_trip_city.*
import kotlinx.android.synthetic.main.item_select_people.view.*
import kotlinx.android.synthetic.main.item_trip_item.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Every test runs on a screen 1200dp tall; rows are read by adapter position, which finds only
 * rows that have been laid out.
 */
@Config(qualifiers = "h1200dp")
class CityTripTest : AppTest() {
    private fun spoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
    /**
     * Opens the trip for order 201 of type 3 and returns only after its passenger list has loaded.
     */
    private fun trip() = open(TripCityActivity::class.java, "orderId" to "201", "orderType" to "3")
        .also { a -> waitUntil("orders") { a.tripItemAdapter.data.isNotEmpty() } }
    /**
     * The list is clicked before the lookup, and the lookup gives null, failing at !!, for a row
     * that is not laid out.
     */
    private fun row(l: RecyclerView, i: Int): View {
        click(l)
        return l.findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Reads the first three rows as "name status", such as "周先生 已上车".
     */
    private fun rows(a: TripCityActivity) = (0..2).map { row(a.recycler_view_order_list, it).run { "${tv_name.text} ${tv_wait_up.text}" } }
    /**
     * Gives the string "null" when there is no dialog or message, since toString() on a null text
     * yields that.
     */
    private fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.toString()
    /**
     * Confirms the latest dialog, which must be an AlertDialog.
     */
    private fun ok() = click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
    /**
     * Slides the button and then passes t to tail(); a wrong t is refused with a phone-tail error
     * toast.
     */
    private fun slideAndTail(a: TripCityActivity, t: String) {
        click(a.slide_btn)
        tail(t)
    }

    @Test
    fun pushedCrossCityOrderIsConfirmedIntoTheTrip() {
        push()
        passenger("book?orderType=3")
        // The booking arrives as a push, so the screen it starts is awaited.
        waitUntil("pushed order") { shadowOf(app).peekNextStartedActivity() != null }
        val g = follow(GetCityFragment::class.java)
        // The route length of 7.8km appears once the route is known, and the same figure goes into
        // the spoken announcement.
        waitUntil("route") { g.text(R.id.tv_tance) == "全程约7.8km" }
        assertEquals("1人", g.text(R.id.tv_money))
        assertEquals("收到新的跨城出行订单，从天府广场出发，全程约7.8km", spoken())
        // Confirming closes this screen and opens the trip holding the new order.
        click(g.findViewById(R.id.tv_sure))
        assertTrue(g.isFinishing)
        val a = follow(TripCityActivity::class.java)
        waitUntil("passengers") { a.tripItemAdapter.data.size == 4 }
        // The trip now has four passengers, the three already there plus the pushed order 304,
        // whose id started the trip screen.
        assertEquals("304", a.intent.getStringExtra("orderId"))
    }

    @Test
    fun slideDrivesPassengersAndTheNextWaitingOneMovesUp() {
        val a = trip()
        assertEquals("到达预约地点1", a.text(R.id.slide_btn))
        // The toggle shrinks the list to one item, and a second click restores it.
        click(a.iv_change_list)
        assertEquals(1, a.tripItemAdapter.itemCount)
        click(a.iv_change_list)
        click(a.slide_btn)
        // The first slide moves order 201 to state 4, and the button then offers "passenger 1
        // aboard".
        waitUntil("4") { state(201) == 4 && a.text(R.id.slide_btn) == "乘客1已上车" }
        slideAndTail(a, "1234")
        // A wrong phone tail is refused and leaves 201 in state 4.
        waitToast("手机尾号错误")
        assertEquals(4, state(201))
        slideAndTail(a, "7777")
        // With the right tail, 7777, the button moves on to delivering passenger 1.
        waitUntil("5") { a.text(R.id.slide_btn) == "送达乘客1" }
        assertEquals("周先生 已上车", rows(a)[0])
        click(a.slide_btn)
        // Ending before the destination asks for confirmation; confirming moves 201 to state 6 and
        // announces the next passenger.
        assertEquals("您未到达目的地，仍要继续结束行程？", message())
        ok()
        waitUntil("next passenger") { spoken() == "去接下一位乘客郑先生" && rows(a) == listOf("周先生 已送达", "郑先生 待上车", "吴女士 待上车") }
        assertEquals(6, state(201))
        // Order 203 is first in line with sort 1, so its passenger is the one picked up next.
        assertEquals(1, server.orders[203]!!.sort)
        // Tapping the status of the third row, the other waiting passenger, moves order 202 up to
        // sort 1 and into row 1.
        click(row(a.recycler_view_order_list, 2).tv_wait_up)
        waitUntil("moved up") { server.orders[202]!!.sort == 1 }
        assertEquals("吴女士 待上车", rows(a)[1])
        click(row(a.recycler_view_order_list, 1).tv_wait_up)
        // The first waiting row cannot be moved up, and the delivered row is refused while
        // passengers are still waiting to board.
        assertEquals("无法操作", toast())
        click(row(a.recycler_view_order_list, 0).tv_wait_up)
        assertEquals("还有未上车的乘客", toast())
        // Sliding now acts on 202, the new first in line, taking it to state 3.
        click(a.slide_btn)
        waitUntil("3") { state(202) == 3 }
        click(a.slide_btn)
        // A second slide starts the wait at the pickup, and the elapsed wait shows on the car
        // marker's info view.
        waitUntil("second wait timer") { a.carMarker!!.getIcon()!!.view!!.findViewById<TextView>(R.id.tv_hint).text.startsWith("您已等待") }
    }

    @Test
    fun whenAllAreDeliveredTheFareSummaryReplacesTheMap() {
        // All three orders are set to state 6, delivered, before the screen opens.
        listOf(201, 202, 203).forEach { server.orders[it]!!.orderState = 6 }
        val a = trip()
        // With nothing left to drive, the map is hidden and the fare summary is shown.
        assertEquals(View.GONE, a.map_view.visibility)
        assertEquals(View.VISIBLE, a.cl_over_view.visibility)
        assertEquals("240.00", a.text(R.id.tv_all_money_num))
        assertEquals("24.0元", a.text(R.id.tv_money_pint))
        assertEquals(3, a.overAdapter.itemCount)
        // Row 1 of the summary opens that passenger's order detail, 吴女士 with a fare of ￥120.00.
        click(row(a.recycler_view_order_list, 1))
        val o = follow(CityOrderOverActivity::class.java)
        waitUntil("detail") { o.text(R.id.tv_name) == "吴女士" }
        assertEquals("￥120.00", o.text(R.id.tv_money))
    }

    @Test
    fun chosenPassengersAreReassignedAfterTheFee() {
        val a = trip()
        click(a.tv_Right)
        val s = follow(SelectPeopleActivity::class.java)
        waitUntil("passengers") { s.selectAdapter.data.size == 3 }
        // Confirming with nobody ticked is refused.
        click(s.findViewById(R.id.tv_sure_view))
        assertEquals("请选择乘客", toast())
        val l = s.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows 0 and 2 are orders 201 and 203: they move to state 11 below while 202 keeps state
        // 2.
        row(l, 0).cb_people.performClick()
        row(l, 2).cb_people.performClick()
        click(s.findViewById(R.id.tv_sure_view))
        waitUntil("fee") { message() == "现在改派将收取10.0元改派费，您是否要进行改派？" }
        ok()
        val r = follow(ReassignActivity::class.java)
        assertEquals("改派需支付10.0元", r.text(R.id.tv_money))
        click(r.findViewById(R.id.tv_sure))
        waitToast("申请成功")
        assertEquals(listOf(11, 2, 11), listOf(201, 202, 203).map { state(it) })
        // The 10.0 fee is taken off the driver's balance, leaving 190.0.
        assertEquals(190.0, server.driver.balance, 0.0)
        // The trip list reloads with order 201 shown as being reassigned.
        waitUntil("reloaded") { rows(a)[0] == "周先生 改派中" }
    }

    @Test
    fun cancelledPassengersLeaveAndAllCancelledClosesTheTrip() {
        push()
        val a = trip()
        passenger("cancel?orderId=202")
        // Cancelling 202 is announced, and that passenger leaves the list, keeping 周先生 and 郑先生.
        waitUntil("removed") { spoken() == "有用户订单被取消或改派" && a.tripItemAdapter.data.map { it.nickName } == listOf("周先生", "郑先生") }
        passenger("cancel?orderId=203")
        // After 203 goes too, one passenger is left and no dialog stays up.
        waitUntil("reloaded") { a.tripItemAdapter.data.size == 1 && ShadowDialog.getLatestDialog()?.isShowing != true }
        passenger("cancel?orderId=201")
        // Cancelling the last passenger shows the cancellation toast and finishes the trip screen.
        waitToast("订单已取消")
        assertTrue(a.isFinishing)
    }
}
