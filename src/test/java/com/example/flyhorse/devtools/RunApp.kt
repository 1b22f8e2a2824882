/*
 * Runs the app outside a device. RunApp.main feeds LaunchApp to JUnitCore and turns its result
 * into the exit code. LaunchApp starts a StubServer, opens the launcher activity in Robolectric
 * and applies scripted or typed actions on its own stack of activity controllers, where the top
 * one is the current screen. After every action, settle() follows newly started activities and
 * pops finished ones, then the screen is printed; roots() supplies the windows, topmost first, for
 * lookups, dumps and screenshots.
 */
package com.example.flyhorse.devtools

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.internal.TextListener
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.net.URL
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start: runs the stand-in server and the app's launcher inside a Robolectric sandbox (the host here).
 *
 *   mvn -q test-compile exec:exec@run-app -Dapp.actions="type:et_phone=13800005678;type:et_pwd=123456;click:btn_login;wait:2000"
 *
 * After each action it prints the screen (views with their ids and texts, the dialog or popup on top) and the latest
 * toast; `shot:<name>` writes target/run/<screen>-<name>.png. The app's started activities are followed, and a finished
 * one returns to the one below it. Actions: type:<id>=<text> | click:<id> | tap:<text> | back | scroll:<id>=<dy> | wait:<ms> |
 * shot:<name> | dump | location:<lat>,<lon> | photo:<file> (answers the photo picker) | passenger:<action>?<params>
 * (the stand-in's passenger side, e.g. passenger:book?orderType=1). With -Dapp.interactive=true the same actions are read from the terminal too.
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val junit = JUnitCore()
        junit.addListener(TextListener(System.out))
        // The exit code is 0 only when the run succeeded and 1 otherwise, for example after a
        // scripted action throws.
        exitProcess(if (junit.run(LaunchApp::class.java).wasSuccessful()) 0 else 1)
    }
}

/** Not a *Test class, so surefire does not pick it up; RunApp runs it through JUnitCore. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val activity get() = stack.last().get()
    private lateinit var server: StubServer

    @Test
    fun launch() {
        server = StubServer().start().useFromApp()
        val app = RuntimeEnvironment.getApplication()
        // Set before the launcher starts, so the first screen can already see a location.
        location("30.66,104.07")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("Application: ${app.javaClass.name}, launcher: ${intent.component!!.className}")
        start(intent)
        settle()
        // Actions are split on ';', so typed text cannot contain one. Scripted actions are not
        // wrapped, so the first failing one ends the run.
        System.getProperty("app.actions")?.split(';')?.filter { it.isNotBlank() }?.forEach { run(it.trim()) }
        if (System.getProperty("app.interactive") == "true") {
            println("ready> type:<id>=<text> | click:<id> | tap:<text> | back | scroll:<id>=<dy> | wait:<ms> | shot:<name> | dump | location:<lat>,<lon> | photo:<file> | passenger:<action>?<params> | quit")
            val stdin = System.`in`.bufferedReader()
            while (true) {
                // End of input ends the loop like quit; a failing action only prints an error.
                val line = stdin.readLine()?.trim() ?: break
                if (line == "quit") break
                if (line.isNotEmpty()) runCatching { run(line) }.onFailure { println("error: $it") }
            }
        }
        server.stop()
    }

    private fun run(action: String) {
        // Splits on the first ':' only, so arguments such as passenger queries may contain more
        // colons; a bare verb gets an empty argument.
        val (verb, arg) = action.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        // type and scroll split at the first '=', so typed text may contain '='. click and tap
        // first move the fake clock 600 ms, past the 500 ms window in which a second tap is
        // ignored. tap on a list row uses performItemClick with the row's position, so item
        // listeners fire. wait:2000 runs 100 rounds of 20 ms real sleep plus 20 ms of looper time,
        // and values under 20 do nothing.
        when (verb) {
            "type" -> { val (id, text) = arg.split('=', limit = 2); (view(id) as EditText).setText(text) }
            "click" -> { idleFor(600); view(arg).performClick() }
            "tap" -> { idleFor(600); byText(arg).let { v -> (v.parent as? AdapterView<*>)?.run { performItemClick(v, getPositionForView(v), 0) } ?: v.performClick() } }
            "back" -> activity.onBackPressed()
            "scroll" -> { val (id, dy) = arg.split('=', limit = 2); view(id).scrollBy(0, dy.toInt()) }
            "wait" -> repeat((arg.toLong() / 20).toInt()) { Thread.sleep(20); idleFor(20) }   // the app's clock moves with real time
            "shot" -> shot(arg)
            "dump" -> {}
            "location" -> location(arg)
            "photo" -> shadowOf(activity).run {   // answers the open photo picker with an image file
                // Answers the latest startActivityForResult with RESULT_OK and the file's URI;
                // with no pending request, this throws.
                receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(File(arg))))
            }
            "passenger" -> println("passenger: " + URL(server.apiUrl + "passenger/" + arg).readText())
            else -> error("unknown action $action")
        }
        settle()
        println("> $action   (latest toast: ${ShadowToast.getTextOfLatestToast()})")
        dump()
    }

    /** Runs the looper briefly, follows started activities and drops finished ones. */
    private fun settle() {
        // Five rounds of a 30 ms sleep followed by idle give background network threads time to
        // post their results to the main looper.
        repeat(5) { Thread.sleep(30); idle() }
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            // Intents without a component, such as the dialer's, are only printed; explicit ones
            // are opened on top.
            if (next.component == null) println("intent: ${next.action} ${next.data}") else start(next)
        }
        // Only the top screen is checked each round, and the last screen is never popped; the
        // screen below is resumed when the top one is removed.
        while (stack.size > 1 && activity.isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.last().resume()
        }
        idle()
    }

    private fun start(intent: android.content.Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The current screen is paused before the new one is set up, as on a device.
        stack.lastOrNull()?.pause()
        stack += Robolectric.buildActivity(cls, intent).setup()
        println("== screen: ${cls.simpleName}")
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun location(arg: String) {
        val (lat, lon) = arg.split(',').map { it.trim().toDouble() }
        val lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The fix is timestamped now and delivered as a GPS fix through Robolectric's shadow
        // LocationManager.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })
    }

    /** The windows on screen, top first: a showing popup, a showing dialog, the activity. */
    private fun roots(): List<View> {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        // Only the latest popup and the latest dialog count, and only while they are showing; this
        // order makes lookups prefer the topmost window.
        return listOfNotNull(popup, dialog, activity.window.decorView)
    }

    private fun view(idName: String): View {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        // getIdentifier returns 0 for an unknown name.
        require(id != 0) { "no id $idName" }
        // Hidden matches are skipped, so an id present in several windows resolves to the topmost
        // shown one.
        return roots().firstNotNullOfOrNull { it.findViewById<View>(id)?.takeIf { v -> v.isShown } } ?: error("no view $idName on screen")
    }

    private fun byText(text: String): View {
        fun find(v: View): View? {
            // The search is depth-first, and only the first line of a text is compared, so a
            // multi-line label is found by its first line.
            if (v.isShown && v is TextView && v.text.toString().substringBefore('\n') == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        val tv = roots().firstNotNullOfOrNull { find(it) } ?: error("no \"$text\" on screen")
        var v: View = tv
        // Climbs to the nearest clickable ancestor but stops at a list row, so tap's item click
        // gets the row itself; when nothing is clickable, the text view is returned.
        while (!v.isClickable && v.parent is View && v.parent !is AdapterView<*>) v = v.parent as View   // list rows are clicked on the row
        return if (v.isClickable) v else tv
    }

    private fun dump() {
        println("-- ${activity.javaClass.simpleName}")
        // The activity prints first, and each overlay follows under a "-- on top:" marker.
        roots().reversed().forEachIndexed { i, root -> if (i > 0) println("-- on top:"); dump(root, "") }
    }

    private fun dump(v: View, indent: String) {
        if (!v.isShown) return
        // Ids outside the app's resources throw on lookup, so such views print without a name.
        val id = if (v.id != View.NO_ID) runCatching { activity.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.let { t -> (t.text.takeIf { it.isNotEmpty() } ?: t.hint?.let { "($it)" })?.let { " \"$it\"" } } ?: ""
        // Only views with an id or a text print, but all shown children are still walked, one
        // indent deeper.
        if (id != null || text.isNotEmpty()) println("$indent${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    private fun shot(name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // Overlays are painted from bottom to top, each over a 0x99 black scrim.
        roots().dropLast(1).reversed().forEach { top ->
            canvas.drawARGB(0x99, 0, 0, 0)
            canvas.save()
            // Each overlay is centred horizontally. A window that is its own root (a dialog's
            // decor) is centred vertically; other content, such as a popup's content view inside
            // its wrapper, sits at the bottom. On a 1080x1920 screen, a 900x500 dialog lands at
            // (90, 710) and a 1080x600 popup at (0, 1320).
            canvas.translate((root.width - top.width) / 2f, (root.height - top.height).toFloat() / if (top.rootView === top) 2f else 1f)
            top.draw(canvas)
            canvas.restore()
        }
        // The path is relative to the working directory; an empty name drops the suffix.
        val out = File("target/run/${activity.javaClass.simpleName}${if (name.isEmpty()) "" else "-$name"}.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }
}
