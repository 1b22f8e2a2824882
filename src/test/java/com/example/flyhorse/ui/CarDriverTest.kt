/*
 * UI tests for the driver's car and certification screens against the stub server. Helpers tap
 * through AppTest.click, expect an exact toast when a submit is refused, and pick items in or
 * confirm whichever AlertDialog class is latest. They also answer the photo picker with a tiny
 * temp file and wait for the server to store it. fillCar and the attestation test press submit
 * before each field is filled, so the refusal messages prove the order in which the screens check
 * their input.
 */
package com.example.flyhorse.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.flyhorse.AppTest
import com.example.flyhorse.R
import com.example.flyhorse.bean.UserInfoBean
import com.example.flyhorse.ui.mine.AddCarActivity
import com.example.flyhorse.ui.mine.AddCarRegisterActivity
import com.example.flyhorse.ui.mine.ChangeCarActivity
import com.example.flyhorse.ui.mine.DriverAttestationActivity
import com.example.flyhorse.ui.pub.BecomeDriverActivity
import com.example.flyhorse.ui.pub.LoginActivity
import com.example.flyhorse.utils.Cache.CacheKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Driver
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

class CarDriverTest : AppTest() {
    private fun Activity.t(id: Int): TextView = findViewById(id)
    /**
     * Checks only the view's own visibility, not that of its parents.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun tap(a: Activity, id: Int) = click(a.findViewById(id))
    private fun refused(a: Activity, id: Int, msg: String) {
        tap(a, id)
        assertEquals(msg, toast())
    }
    /**
     * Read again on each use, since the latest dialog changes whenever the app opens a new one.
     */
    private val dialog get() = ShadowDialog.getLatestDialog()

    private fun item(i: Int) {
        val d = dialog
        ((d as? AlertDialog)?.listView ?: (d as android.app.AlertDialog).listView).performItemClick(null, i, 0)
        idle()
    }

    private fun ok() {
        // A lambda, so the button is looked up again on each poll in case the dialog was replaced.
        val b = { (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE) ?: (dialog as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE) }
        waitUntil("dialog") { dialog.isShowing && b().visibility == View.VISIBLE }
        b().performClick()
        idle()
    }

    private fun sex(girl: Boolean) {
        shadowOf(app).latestPopupWindow!!.contentView.run {
            // In the tests below, tapping the girl option first gives sex 2, and confirming
            // unchanged gives sex 1.
            if (girl) findViewById<View>(R.id.tv_select_girl).performClick()
            findViewById<View>(R.id.tv_ok_sex).performClick()
        }
    }

    /** Picks a photo file for the picker [id] opens and waits for its upload. */
    private fun photo(a: Activity, id: Int) {
        tap(a, id)
        val f = File.createTempFile("pic", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val n = server.images.size
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        // Done once the server holds one more image and the latest dialog has closed.
        waitUntil("upload") { server.images.size > n && !dialog.isShowing }
    }

    private fun fillCar(a: Activity, checks: Boolean) {
        fun step(msg: String, act: () -> Unit) {
            // With checks on, submit is pressed first, and the toast must name the field that is
            // still missing.
            if (checks) refused(a, R.id.tv_submit, msg)
            act()
        }
        step("请选择车型") { tap(a, R.id.tv_car_model); ok() }
        step("请选择颜色") { tap(a, R.id.tv_color); item(1) }
        step("请选择车牌号") { tap(a, R.id.tv_car_pai); item(0) }
        step("请填写车牌尾号") { a.t(R.id.et_name).text = "12345" }
        step("请选择行驶证照片") { photo(a, R.id.iv_licence) }
        tap(a, R.id.tv_submit)
        waitToast("提交成功")
        // Success must also close the form.
        assertTrue(a.isFinishing)
    }

    @Test
    fun carIsAddedInOrderAndReloaded() {
        // The seed driver has no car, so the screen starts in its add state.
        server.driver.car = null
        val c = open(ChangeCarActivity::class.java)
        waitUntil("no car") { !c.shown(R.id.ll_car_now) }
        assertEquals("添加车辆", c.t(R.id.tv_add_car).text)
        tap(c, R.id.tv_add_car)
        fillCar(follow(AddCarActivity::class.java), true)
        assertEquals("川A12345", server.driver.car!!.licensePlate)
        // The list screen must refetch after the form finishes and show the new car as under
        // review.
        waitUntil("reload") { c.t(R.id.tv_car_info).text == "川A12345 黑色 大众朗逸" }
        assertEquals("审核中", c.t(R.id.tv_statue).text)
        assertEquals("更换车辆", c.t(R.id.tv_add_car).text)
    }

    @Test
    fun attestationChecksInOrderSubmitsAndLocks() {
        // A fresh driver 2 with no certification is logged in instead of the seed driver.
        server.drivers[2] = Driver(id = 2, phone = "13900001234")
        CacheKey.saveUserInfo(UserInfoBean(id = 2))
        val a = open(DriverAttestationActivity::class.java)
        assertFalse(a.shown(R.id.tv_statue))
        val next = R.id.tv_next_two
        refused(a, next, "请输入姓名")
        a.t(R.id.et_name).text = "李四"
        refused(a, next, "请输入身份证")
        a.t(R.id.et_people_code).text = "110105199003071230"
        // The check digit of ...1230 is wrong; as the trace in PhoneCheckUtil shows, this body
        // needs 9.
        refused(a, next, "身份证格式错误")
        a.t(R.id.et_people_code).text = "110105199003071239"
        refused(a, next, "请上传驾驶证照片")
        photo(a, R.id.iv_driver_img)
        refused(a, next, "请选择驾龄")
        tap(a, R.id.ll_select_driver_time)
        val day = SimpleDateFormat("yyyy-MM-dd")
        // 94608000000 ms is 1095 days, so the latest allowed date is 1095 days before now, and
        // accepting the picker unchanged must fill in that date.
        val latest = day.format(Date(System.currentTimeMillis() - 94608000000L))
        assertEquals(latest, day.format(Date((dialog as DatePickerDialog).datePicker.maxDate)))
        ok()
        assertEquals(latest, a.t(R.id.tv_select_driver_time).text)
        refused(a, next, "请上传网约车资格证照片")
        photo(a, R.id.iv_net_img)
        refused(a, next, "请选择性别")
        tap(a, R.id.tv_select_sex)
        sex(true)
        assertEquals("女", a.t(R.id.tv_select_sex).text)
        refused(a, next, "请上传身份证正面照")
        photo(a, R.id.iv_id_card)
        tap(a, next)
        waitToast("成功")
        assertEquals("李四", a.t(R.id.et_name).text.toString())
        val d = server.drivers[2]!!
        // The server record must hold the name, the ID, sex 2, the chosen date and state "1".
        assertEquals(listOf("李四", "110105199003071239", 2, latest, "1"), listOf(d.name, d.idCard, d.sex, d.getDriverLicenseDate, d.authState))
        // Reopening after submit must show the review state with the form locked.
        val b = open(DriverAttestationActivity::class.java)
        assertEquals("审核中", b.t(R.id.tv_statue).text)
        assertFalse(b.t(R.id.et_name).isEnabled)
        assertFalse(b.shown(next))
    }

    private fun stepOne(phone: String, badPhone: Boolean): BecomeDriverActivity {
        // Logged out, so registration starts from the login screen.
        CacheKey.clear()
        tap(open(LoginActivity::class.java), R.id.tv_register)
        val a = follow(BecomeDriverActivity::class.java)
        if (badPhone) {
            // Seven digits must be refused before any code is sent.
            a.t(R.id.et_login_phone).text = "1390000"
            refused(a, R.id.et_login_code_send, "手机号格式错误")
        }
        a.t(R.id.et_login_phone).text = phone
        tap(a, R.id.et_login_code_send)
        waitToast("发送成功")
        // The code is read back from the server, which keeps the last one it sent for each phone.
        a.t(R.id.et_login_code).text = server.lastCaptcha(phone)
        a.t(R.id.et_login_pwd).text = "abc12"
        refused(a, R.id.tv_next, "密码不能小于6位")
        a.t(R.id.et_login_pwd).text = "abc123"
        tap(a, R.id.tv_next)
        // Step two appears only once the server has answered with a uid.
        waitUntil("step two") { a.uid.isNotEmpty() && a.shown(R.id.ll_driver_two) }
        return a
    }

    @Test
    fun newDriverRegistersInThreeSteps() {
        val a = stepOne("13900009999", true)
        tap(a, R.id.ll_busness_city)
        item(0)
        // City item 0 must show the extra certificate photo row, and item 3 must hide it.
        waitUntil("certificate needed in 成都") { a.shown(R.id.rl_net_img) }
        tap(a, R.id.ll_busness_city)
        item(3)
        waitUntil("not needed in 绵阳") { !a.shown(R.id.rl_net_img) }
        a.t(R.id.et_name).text = "张三"
        a.t(R.id.et_people_code).text = "110105199003071239"
        photo(a, R.id.iv_driver_img)
        photo(a, R.id.iv_id_card)
        tap(a, R.id.ll_select_driver_time)
        ok()
        tap(a, R.id.tv_select_sex)
        sex(false)
        tap(a, R.id.tv_next_two)
        val car = AddCarRegisterActivity::class.java
        // Peeks without consuming the intent, so follow() can still take it.
        waitUntil("car form") { shadowOf(app).peekNextStartedActivity()?.component?.className == car.name }
        val r = follow(car)
        // The car form must receive the uid from step two.
        assertEquals(a.uid, r.uid)
        val id = a.uid.toInt()
        assertEquals(listOf("13900009999", "张三", 1, "1", "四川省,绵阳市,涪城区", "510703"),
            server.drivers[id]!!.run { listOf(phone, name, sex, authState, placeOfPractice, placeOfEmployment) })
        fillCar(r, false)
        assertEquals("川A12345", server.drivers[id]!!.car!!.licensePlate)
        // Moves the fake clock on by one second, so work the app posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil("step three") { a.t(R.id.tv_hint_three).text.startsWith("资料已提交") }
        assertEquals("提交成功", a.t(R.id.tv_title).text)
    }

    @Test
    fun aRegisteredPhoneLoadsItsData() {
        val a = stepOne("13800005678", false)
        // The seed phone is already registered, yet step one still reaches step two and reports
        // this in a toast.
        assertEquals("电话号码已使用", toast())
        // The earlier driver's data must then fill the form.
        waitUntil("earlier data") { a.t(R.id.et_name).text.toString() == "王建国" }
        assertEquals("51010419850101234X", a.t(R.id.et_people_code).text.toString())
        assertEquals("2012-06-01", a.t(R.id.tv_select_driver_time).text)
    }
}
