/*
 * Fills in and submits the driver's intercity booking form, covering city, line, shift, day,
 * passenger count, seat, pickup and drop-off points, then the three payment routes. The field `a`
 * holds the form screen opened by `start`, and each helper opens a picker screen from it, makes a
 * choice and returns, so helpers must run in form order. Popups are read through `pop`, which
 * always gives the most recent popup window. Points are chosen on a map limited to one service
 * polygon, and a point outside it is refused. Payment checks use the test server's order record,
 * including a QR link that marks the order paid when fetched.
 */
package com.example.flyhorse.ui.main.add_order

import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.example.flyhorse.AppTest
import com.example.flyhorse.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.android.synthetic.main.activity_add_city_order.*
import kotlinx.android.synthetic.main.activity_qr_code_pay.*
import kotlinx.android.synthetic.main.activity_search_site.et_search
import kotlinx.android.synthetic.main.activity_search_site.lv_site
import kotlinx.android.synthetic.main.activity_search_site.tv_search as tv_go
import kotlinx.android.synthetic.main.activity_select_class.recycler_view_time
import kotlinx.android.synthetic.main.activity_select_class.tv_more_time
import kotlinx.android.synthetic.main.activity_select_start_point.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration
import java.time.LocalDate

class AddCityOrderTest : AppTest() {
    lateinit var a: AddCityOrderActivity
    /**
     * This getter re-reads the latest popup window each time, so it follows whichever popup opened
     * last.
     */
    private val pop get() = shadowOf(app).latestPopupWindow!!.contentView

    private fun find(v: View, text: String): View? {
        if (v.isShown && v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the row or cell showing [text] once it is on screen. */
    private fun tap(root: () -> View, text: String) {
        var v: View? = null
        // Polls until the text appears; the `!!` after the wait cannot fail because the wait ends
        // only with a match.
        waitUntil(text) { v = find(root(), text); v != null }
        // Climbs from the label to its nearest clickable ancestor, such as a list row or grid
        // cell.
        while (!v!!.isClickable) v = v!!.parent as View
        click(v!!)
    }

    /**
     * Runs two seconds of main-looper time so delayed posts, such as the map's first fix, get
     * processed.
     */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun start() {
        // The GPS fix is simulated before the screen opens, so the form gets a location as it
        // starts.
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.66; longitude = 104.07 })
        a = open(AddCityOrderActivity::class.java)
        tick()
    }

    private fun city(v: View, name: String) {
        click(v)
        val c = follow(SelectCityStartActivity::class.java)
        tap({ c.window.decorView }, name)
    }

    private fun point(v: View): SelectStartPointActivity {
        click(v)
        val p = follow(SelectStartPointActivity::class.java)
        // The picker is ready once the pin has resolved an address.
        waitUntil("pin") { p.currentSiteStr.isNotEmpty() }
        return p
    }

    private fun pick(p: SelectStartPointActivity) {
        click(p.tv_sure)
        waitUntil("point") { p.isFinishing }
    }

    /**
     * Fills every choice with fixed values: Chengdu to Mianyang, the 08:30 shift, the default
     * passenger count, seat 5, and the default pins for both points.
     */
    private fun form() {
        start()
        city(a.ll_select_city_start, "成都市")
        city(a.ll_select_city_end, "绵阳市")
        waitUntil("line") { a.lineId.isNotEmpty() }
        click(a.ll_select_car_num)
        val s = follow(SelectClassActivity::class.java)
        tap({ s.window.decorView }, "08:30")
        click(a.ll_select_car_people_num)
        click(pop.findViewById(R.id.tv_pop_sure_people_num))
        click(a.ll_select_number)
        tap({ pop }, "5")
        click(pop.findViewById(R.id.tv_pop_sure_people_number))
        pick(point(a.ll_start_point))
        pick(point(a.ll_end_point))
    }

    private fun submit() {
        a.et_phone_c.setText("13900001112")
        a.et_name_c.setText("李四")
        click(a.tv_sure_dan)
        // Submitting opens the payment popup, which is ready once its QR-code option is shown.
        waitUntil("pay popup") { find(pop, "二维码收款") != null }
    }

    @Test
    fun choosesCitiesLineShiftDayPeopleAndSeats() {
        start()
        click(a.ll_select_city_end)
        // Choosing the end city before the start city, or the passenger count before a shift, is
        // refused with a toast.
        assertEquals("请先选择起点", toast())
        click(a.ll_select_car_people_num)
        assertEquals("请先选择班次", toast())
        city(a.ll_select_city_start, "成都市")
        city(a.ll_select_city_end, "绵阳市")
        waitUntil("the only line") { a.tv_line.text.toString() == "成都-绵阳" }
        click(a.ll_select_car_num)
        val s = follow(SelectClassActivity::class.java)
        tick()
        // The shift picker must have its city code and three shifts for today.
        waitUntil("city code") { s.cityCode.isNotEmpty() && s.contentAdapter.data.size == 3 }
        click(s.recycler_view_time.getChildAt(1))
        // On the next day the first shift has no car, so tapping "no vehicle" offers a dialog
        // whose confirm dials the dispatch number.
        waitUntil("next day") { s.contentAdapter.data[0].carLicensePlate == null }
        tap({ s.window.decorView }, "暂无车辆")
        waitUntil("dispatch dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("tel:02888880001", shadowOf(app).nextStartedActivity.data.toString())
        click(s.tv_more_time)
        // Returns to today through the date popup (by day of month), then takes the shift with two
        // seats left. That sets the shift text and the plate.
        tap({ pop }, "${LocalDate.now().dayOfMonth}")
        tap({ s.window.decorView }, "余2座")
        assertEquals("${LocalDate.now()} 08:30", a.tv_select_class.text.toString())
        assertEquals("川A·D1234", a.tv_car_num.text.toString())

        click(a.ll_select_number)
        assertEquals("请先选择乘车人数", toast())
        click(a.ll_select_car_people_num)
        tap({ pop }, "2人")
        click(pop.findViewById(R.id.tv_pop_sure_people_num))
        assertEquals("2人", a.tv_select_people_num.text.toString())
        click(a.ll_select_number)
        // Seat 1 is already booked. With 2 passengers, a single seat is refused; seats 5 and 6
        // show as "5号、6号" and are stored as "5,6".
        tap({ pop }, "1")
        assertEquals("该座位已被预订", toast())
        tap({ pop }, "5")
        click(pop.findViewById(R.id.tv_pop_sure_people_number))
        assertEquals("请选择2个座位", toast())
        tap({ pop }, "6")
        click(pop.findViewById(R.id.tv_pop_sure_people_number))
        assertEquals("5号、6号" to "5,6", a.rv_select_zw.text.toString() to a.seatNumber)

        click(a.ll_select_type)
        // Charter mode sets `travelMode` to 2 and hides seat selection.
        tap({ pop }, "包车")
        assertEquals(2, a.travelMode)
        assertFalse(a.ll_select_number.isShown)
    }

    @Test
    fun picksPointsInsideTheServiceAreaAndClearsLaterChoices() {
        start()
        city(a.ll_select_city_start, "成都市")
        city(a.ll_select_city_end, "绵阳市")
        val p = point(a.ll_start_point)
        // The point map draws exactly one service-area polygon.
        assertEquals(1, p.map!!.polygons.size)
        // Moving the camera to a point outside the area updates the pin address, but confirming is
        // refused.
        p.map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(31.3, 104.6), 16f))
        waitUntil("pin moved") { p.tv_site_detail.text.toString() == "绵阳火车站" }
        click(p.tv_sure)
        waitToast("您选择的地址不在服务范围内")
        click(p.tv_search)
        val s = follow(SearchSiteActivity::class.java)
        s.et_search.setText("春熙")
        click(s.tv_go)
        waitUntil("search result") { s.lv_site.count == 1 }
        s.lv_site.performItemClick(null, 0, 0)
        // The search result moves the pin to latitude 30.6553, which is then stored as the string
        // `startLat`.
        waitUntil("pin on the result") { p.currentPosition?.latitude == 30.6553 }
        pick(p)
        assertEquals("春熙路成都市锦江区" to "30.6553", a.tv_up_point.text.toString() to a.startLat)
        pick(point(a.ll_end_point))
        assertEquals("涪城区绵阳火车站", a.tv_down_point.text.toString())

        city(a.ll_select_city_end, "绵阳市")
        // Choosing the end city again clears only the drop-off point; choosing the start city
        // again clears both points.
        assertEquals("" to "春熙路成都市锦江区", a.tv_down_point.text.toString() to a.tv_up_point.text.toString())
        city(a.ll_select_city_start, "成都市")
        assertEquals("" to "", a.tv_end_point.text.toString() to a.tv_up_point.text.toString())
    }

    @Test
    fun submitChecksTheFormThenCreatesTheOrder() {
        form()
        click(a.tv_sure_dan)
        // Submitting without a name and phone is refused, and a 10-digit phone is refused as
        // invalid.
        assertEquals("请填写完整信息", toast())
        a.et_phone_c.setText("1390000111")
        click(a.tv_sure_dan)
        assertEquals("请输入正确的乘车人电话", toast())
        submit()
        val o = server.orders.values.last()
        // The new order stores the passenger, seat "5", a 60.0 fare and state 2, and it is not yet
        // paid.
        assertEquals(listOf("李四", "13900001112", "5", 60.0, 2, false),
            listOf(o.nickName, o.phone, o.seatNumber, o.payMoney, o.orderState, o.paid))
    }

    @Test
    fun paysByWeChatAlipayOrQrCode() {
        form()
        submit()
        val o = server.orders.values.last()
        click(pop.findViewById(R.id.btn_album))
        // The WeChat button refuses when no WeChat app is found. `showPatTypeDialog` reopens the
        // popup for the next method.
        assertEquals("未安装微信", toast())
        a.showPatTypeDialog("${o.id}")
        click(pop.findViewById(R.id.btn_alipay))
        // the SDK finds no wallet and answers 4000 (or 5000, a repeat) after blocking a few seconds
        val end = System.currentTimeMillis() + 30_000
        // The loop idles the main looper until the cancel toast shows or 30 seconds pass.
        while (toast() != "支付取消" && System.currentTimeMillis() < end) idle()
        assertEquals("支付取消", toast())
        assertFalse(o.paid)
        a.showPatTypeDialog("${o.id}")
        click(pop.findViewById(R.id.btn_money))
        // Cash payment shows a QR code encoding the server's pay URL for this order. Fetching that
        // URL marks the order paid.
        val q = follow(PayQrCodeActivity::class.java)
        val b = (q.iv_qr_code.drawable as BitmapDrawable).bitmap
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        val link = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
        assertEquals(server.apiUrl + "pay/${o.id}", link)
        URL(link).readText()
        assertEquals(true, o.paid)
    }
}
