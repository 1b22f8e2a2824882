/*
 * Base class for Robolectric UI tests against a StubServer. Each test starts a server, points the
 * app at it, optionally logs in the server's driver, and closes every screen it opened before
 * stopping the server. Helpers open screens, follow the app's own navigation and drive clicks and
 * dialogs. They wait for network work by polling the app's OkHttp dispatcher while running the
 * main looper.
 */
package com.example.flyhorse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.bean.UserInfoBean
import com.example.flyhorse.utils.Cache.CacheKey
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.Serializable
import java.net.URL

/** Each test gets a fresh stand-in server (seeded), the app's settings pointed at it, and the seed driver logged in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun startServer() {
        server = StubServer().start().useFromApp()
        // Round-trips the server's driver through JSON to get a UserInfoBean, which relies on
        // matching field names; subclasses override loggedIn to start logged out.
        if (loggedIn) CacheKey.saveUserInfo(Gson().fromJson(Gson().toJson(server.driver), UserInfoBean::class.java))
    }

    /** Screens a test opened are closed after it, as Android would, so none of them hears the next test's events. */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @After
    fun stopServer() {
        // Closes the newest screen first; runCatching keeps a screen that is already destroyed
        // from failing teardown.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    open val loggedIn = true

    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any?>): T {
        val intent = Intent(app, cls)
        // Int extras go in as Int; any other non-null value must be Serializable, or the cast
        // throws.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as Serializable?) }
        return launch(cls, intent).get()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { screens += it }

    /** Waits until the app starts an activity of [cls] (skipping others), then opens it as Android would. */
    fun <T : Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        waitUntil("${cls.simpleName} to start") {
            // Drains the started-activity queue: intents for other classes are consumed and
            // dropped, and when nothing matches, the wait times out after 10 s.
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        return launch(cls, intent).get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app's HTTP client: a request still running means its answer is not on screen yet. */
    private val http = Class.forName("com.example.flyhorse.netUtls.NetUtilsKt").getDeclaredField("client")
        .apply { isAccessible = true }.get(null) as OkHttpClient

    /** Lets the looper run (network answers arrive from other threads) until no request runs and [cond] holds. */
    fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            // The condition is checked only while no call is running; the second idle runs the
            // callbacks that finished calls posted to the main thread.
            if (http.dispatcher.runningCallsCount() == 0) {
                idle()
                if (cond()) return
            }
            // The 10-second limit is wall-clock time, and the message includes the latest toast to
            // show what the app last reported.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what (toast: ${toast()})")
            Thread.sleep(10)
        }
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Throws if the server has no such order.
     */
    fun state(orderId: Int) = server.orders[orderId]!!.orderState

    /** Plays the passenger on the stand-in server, e.g. passenger("cancel?orderId=101"). */
    fun passenger(q: String) = URL(server.apiUrl + "passenger/" + q).readText()

    /** Types [t] into the dialog asking for the passenger's 4-digit phone tail and confirms. */
    fun tail(t: String) {
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.et_login_phone).setText(t)
        click(d.findViewById(R.id.tv_sure_car_num))
    }

    /** Connects the app's push channel, as logging in does. */
    fun push() {
        MyApplication.connectPush()
        waitUntil("push channel") { server.driver.id in server.pushClients() }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun waitToast(text: String) = waitUntil("toast $text") { toast() == text }

    fun click(v: View) {
        // clickDelay ignores a second tap within 500 ms: let the clock move on as a user would
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        if (!v.isShown) throw AssertionError("a user can't tap a hidden view")
        v.performClick()
        idle()
    }
}
