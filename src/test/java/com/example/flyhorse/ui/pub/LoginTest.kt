/*
 * Starts logged out, logs in through the form and checks that each order in the main list opens
 * the screen that fits its type and state, passing the order id along. It then makes one load-more
 * fail by pointing the app at an unreachable address, restores the stub server and checks that the
 * retry loads the page that failed.
 */
package com.example.flyhorse.ui.pub

import android.os.Looper.getMainLooper
import com.example.flyhorse.AppTest
import com.example.flyhorse.ui.adapter.MainAdapter
import com.example.flyhorse.ui.main.FillOutActivity
import com.example.flyhorse.ui.main.MainActivity
import com.example.flyhorse.ui.main.OrderOverActivity
import com.example.flyhorse.ui.main.TripActivity
import com.example.flyhorse.ui.main.small_cargo.SmallCargoActivity
import com.example.flyhorse.ui.to_city.TripCityActivity
import com.example.flyhorse.utils.Cache.CacheKey
import kotlinx.android.synthetic.main.activity_base_recycler.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.item_main_list.view.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginTest : AppTest() {
    /**
     * Overrides the base class's loggedIn so that this test begins without a login.
     */
    override val loggedIn = false

    @Test
    fun loginListsTheOrdersAndOpensEachByTypeAndState() {
        val a = open(LoginActivity::class.java)
        click(a.btn_login)
        assertEquals("请输入手机号", toast())
        a.et_phone.setText("1380000")
        click(a.btn_login)
        // Seven digits fail the phone format check.
        assertEquals("手机号格式错误", toast())
        a.et_phone.setText("13800005678")
        a.et_pwd.setText("123456")
        click(a.btn_login)
        waitUntil("login") { a.isFinishing }
        // The user id the server returns is cached as "1".
        assertEquals("1", CacheKey.userId)
        val m = follow(MainActivity::class.java)
        val rv = m.recycler_view
        waitUntil("orders") { rv.adapter!!.itemCount == 10 }
        val rows = (rv.adapter as MainAdapter).data
        // Pairs each order id with the screen its row must open; 106 and 107 both open
        // OrderOverActivity.
        listOf(303 to SmallCargoActivity::class.java, 203 to TripCityActivity::class.java, 107 to OrderOverActivity::class.java,
            106 to OrderOverActivity::class.java, 105 to FillOutActivity::class.java, 104 to TripActivity::class.java
        ).forEach { (id, cls) ->
            val pos = rows.indexOfFirst { it.id == id }
            // A row off screen has no view holder, so the list scrolls there and the looper is
            // idled to lay it out before the lookup.
            rv.scrollToPosition(pos)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            val row = rv.findViewHolderForAdapterPosition(pos)!!.itemView
            if (id == 106) assertEquals("已完成", row.tv_statue.text.toString())
            click(row)
            // nextStartedActivity also takes the intent off the queue, so each pass sees only the
            // start caused by its own row.
            val next = shadowOf(app).nextStartedActivity
            assertEquals(cls.name, next.component!!.className)
            assertEquals("$id", next.getStringExtra("orderId"))
        }
        // a failed load-more asks for the same page again
        System.setProperty("flyhorse.api", "http://127.0.0.1:1/")
        m.smart_refresh_layout.autoLoadMore()
        waitToast("网络异常，请稍后重试")
        server.useFromApp()
        // Idling a second lets the failed load-more finish before the next one starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        m.smart_refresh_layout.autoLoadMore()
        // 13 is the 10 rows of page one plus the three rows of page two.
        waitUntil("page 2") { rv.adapter!!.itemCount == 13 }
    }
}
