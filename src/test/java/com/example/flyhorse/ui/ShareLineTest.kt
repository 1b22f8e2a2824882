/*
 * Drives the driver's sharing, QR code, shift-booking, rating and event screens against the test
 * server, reading results from the visible view tree. The `texts` and `find` helpers walk views
 * depth-first and skip hidden subtrees, so their order matches the on-screen layout. `qr` decodes
 * the bitmap in `iv_qr_code` with ZXing, so tests compare the encoded link rather than pixels.
 * Share targets are picked through the latest Robolectric dialog, and the test expects a log entry
 * that reports no client app. Shift tests check the list on screen and then the server's seeded
 * runs, so both the UI and the stored booking are verified.
 */
package com.example.flyhorse.ui

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.content.ContentResolver
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.flyhorse.AppTest
import com.example.flyhorse.R
import com.example.flyhorse.ui.mine.LineClassManagerActivity
import com.example.flyhorse.ui.mine.LineClassManagerDetActivity
import com.example.flyhorse.ui.mine.MineEvalActivity
import com.example.flyhorse.ui.mine.MineEventActivity
import com.example.flyhorse.ui.mine.QrCodeActivity
import com.example.flyhorse.ui.mine.ShareActivity
import com.example.flyhorse.ui.mine.ShareRecordActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.time.LocalDate

/** Robolectric has no image decoder for MediaStore's insertImage: this gallery keeps the paths it is given. */
@Implements(MediaStore.Images.Media::class)
class Gallery {
    companion object {
        /**
         * This list is static, so it lives for the whole JVM; the QR test expects exactly one
         * entry after its long press.
         */
        val saved = mutableListOf<String>()
        @JvmStatic @Implementation
        fun insertImage(cr: ContentResolver, path: String, name: String, description: String?) = "content://media/${saved.add(path)}"
    }
}

class ShareLineTest : AppTest() {
    /**
     * This gathers the text of every shown `TextView` (which includes buttons and edit fields) in
     * child order, so a list's rows flatten into one sequence such as time, status, time, status.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> listOf()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> listOf()
    }
    private fun Activity.v(id: Int): View = findViewById(id)
    private fun Activity.texts() = texts(window.decorView)

    /**
     * This returns the first shown `TextView` whose text matches exactly, searching depth-first,
     * or null when there is none.
     */
    private fun find(v: View, s: String): View? = if (v is TextView && v.isShown && v.text.toString() == s) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), s) } }

    /**
     * The matched label is often a plain child of a clickable row, so the loop climbs parents
     * until it reaches a clickable view. The `!!` fails the test at once if the text is not on
     * screen.
     */
    private fun tapText(root: View, s: String) {
        var v = find(root, s)!!
        while (!v.isClickable) v = v.parent as View
        click(v)
    }

    /**
     * This needs the image view to hold a `BitmapDrawable`. Its ARGB pixels are copied into an int
     * array, turned into luminance, binarized and decoded; the decode throws if no QR code is
     * found.
     */
    private fun qr(a: Activity): String {
        val b = ((a.v(R.id.iv_qr_code) as ImageView).drawable as BitmapDrawable).bitmap
        val px = IntArray(b.width * b.height)
        b.getPixels(px, 0, b.width, 0, 0, b.width, b.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    /** Picks [platform] in the open share dialog: the Umeng stand-in reports that no app is installed. */
    private fun share(platform: Int) {
        val d = ShadowDialog.getLatestDialog()
        click(d.findViewById(platform))
        // Picking a platform must close the dialog before the log is checked.
        assertFalse(d.isShowing)
        assertEquals("未安装客户端", ShadowLog.getLogsForTag("TAG").last().msg)
    }

    @Test
    @Config(shadows = [Gallery::class])
    fun qrCodeShowsSavesAndShares() {
        val a = open(QrCodeActivity::class.java)
        // The driver QR code encodes the driver id, which here is 1.
        assertEquals("driverId:1", qr(a))
        waitUntil("driver image") { (a.v(R.id.iv_img) as ImageView).drawable != null }
        // A long press saves the QR image. The saved file must be non-empty, which shows real
        // bytes were written before the gallery call.
        a.v(R.id.iv_qr_code).performLongClick()
        assertEquals("保存成功", toast())
        assertTrue(File(Gallery.saved.single()).length() > 0)
        assertTrue(a.v(R.id.tv_Right).isShown)
        // The right title button opens the share dialog that `share` reads.
        click(a.v(R.id.tv_Right))
        share(R.id.ll_wechat)
    }

    @Test
    fun shareSwitchesLinksAndListsInvites() {
        val a = open(ShareActivity::class.java)
        // The share link carries `uid`, `type` and `client`. Tapping `tv_wait_server` changes only
        // `client`, from passenger to driver.
        assertEquals("http://share.example/share/index.html?uid=1&type=2&client=passenger", qr(a))
        click(a.v(R.id.tv_wait_server))
        assertEquals("http://share.example/share/index.html?uid=1&type=2&client=driver", qr(a))
        click(a.v(R.id.tv_ck))
        share(R.id.ll_wechat_q)
        click(a.v(R.id.tv_driver))
        share(R.id.ll_qq_share)
        click(a.v(R.id.tv_Right))
        // The invite record screen lists passenger invites first. Switching tabs must replace them
        // with driver invites rather than add to them.
        val r = follow(ShareRecordActivity::class.java)
        waitUntil("passengers") { "成功邀请手机尾号为1111用户" in r.texts() }
        click(r.v(R.id.tv_wait_server))
        waitUntil("drivers") { r.texts().let { "成功邀请手机尾号为2222用户" in it && "成功邀请手机尾号为1111用户" !in it } }
    }

    @Test
    fun shiftsAreBookedAndCancelledPerDay() {
        val l = open(LineClassManagerActivity::class.java)
        // The line list must show exactly these three routes in this order.
        waitUntil("lines") { texts(l.v(R.id.recycler_view)) == listOf("成都-绵阳", "成都-重庆", "绵阳-成都") }
        tapText(l.v(R.id.recycler_view), "成都-绵阳")
        val a = follow(LineClassManagerDetActivity::class.java)
        val list = a.v(R.id.recycler_view)
        // Rows flatten to time and status pairs. Today the 08:30 shift is already booked, 13:00
        // can be booked and 18:00 cannot.
        waitUntil("today") { texts(list) == listOf("08:30", "已预约", "13:00", "预约", "18:00", "不可预约") }
        val strip = a.v(R.id.recycler_view_top) as RecyclerView
        // The date strip offers seven days; child 1 is tomorrow.
        assertEquals(7, strip.adapter!!.itemCount)
        click(strip.getChildAt(1))
        waitUntil("tomorrow") { texts(list) == listOf("08:30", "预约", "13:00", "预约", "18:00", "不可预约") }
        val day = LocalDate.now().plusDays(1).toString()
        // Tomorrow's date is compared to `run.day` as an ISO `yyyy-MM-dd` string, so the check
        // depends on the server storing days in that format.
        fun booked() = server.seed.runs.any { it.shiftId == 1 && it.day == day && it.driverId == 1 }
        tapText(list, "预约")
        // Index 1 is the status of the first shift, 08:30. The first "预约" found depth-first is
        // that row's button.
        waitUntil("booked") { texts(list)[1] == "已预约" }
        assertTrue(booked())
        tapText(list, "已预约")
        waitUntil("cancelled") { texts(list)[1] == "预约" }
        assertFalse(booked())
    }

    @Test
    fun ratingsAndEventsShowTheDriversRows() {
        val ratings = open(MineEvalActivity::class.java)
        waitUntil("ratings with stars") {
            // The joined text must match exactly, so each rating must show one star per point
            // (five, then four) between its time and comment.
            texts(ratings.v(R.id.recycler_view)).joinToString("") == "2025-05-02 11:00:00★★★★★师傅开车很稳2025-04-29 17:00:00★★★★准时到达"
        }
        val events = open(MineEventActivity::class.java)
        // The events screen lists the "completed" label and the two event titles in this order.
        waitUntil("events") { texts(events.v(R.id.recycler_view)) == listOf("已完成", "五一跑单奖励活动", "新司机推荐奖励") }
    }
}
