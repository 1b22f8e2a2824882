/*
 * Shared HTTP layer. Every call builds an OkHttp POST, either a form or a multipart body, against
 * baseUrl() and hands it to send. send enqueues the call on one shared client, can show the
 * calling MyBaseActivity's loading dialog, and posts the result back to the main looper. A JSON
 * body with code 200 goes to onSuccess. Anything else toasts the server's msg if there is one and
 * goes to onError. A network failure toasts a generic message and passes an empty string. The
 * callNet overloads only fill in showDialog=true and a no-op onError. createView and timeOver are
 * small UI helpers outside the request path.
 */
package com.example.flyhorse.netUtls

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.utils.Cache.CacheKey
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * One client serves every request, so all calls share its connection pool and dispatcher.
 */
private val client = OkHttpClient()

/** API base URL: setting "flyhorse.api", read on every call. */
fun baseUrl(): String = System.getProperty("flyhorse.api", "http://127.0.0.1:8089/")

/**
 * Reads the cached driver id. getMapByAny treats an empty result as logged out.
 */
fun getUserId(): String = CacheKey.getUserId()

/** New parameter map holding the driver id ("uid") when logged in. */
fun getMapByAny(): HashMap<String, Any?> = HashMap<String, Any?>().apply {
    // An empty id leaves the uid key out of the map entirely instead of sending an empty value.
    // Callers then add their own keys to the returned map.
    if (getUserId().isNotEmpty()) put("uid", getUserId())
}

// A trailing lambda binds to the last parameter, so each form has an overload without onError.
fun callNet(activity: Context, url: String, params: HashMap<String, Any?>, onSuccess: (String) -> Unit) =
    callNet(activity, true, url, params, onSuccess, {})

/**
 * Like the three-argument form but keeps the caller's onError. The dialog is still requested.
 */
fun callNet(activity: Context, url: String, params: HashMap<String, Any?>, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
    callNet(activity, true, url, params, onSuccess, onError)

/**
 * Lets the caller turn the loading dialog off while errors are ignored.
 */
fun callNet(activity: Context, showDialog: Boolean, url: String, params: HashMap<String, Any?>, onSuccess: (String) -> Unit) =
    callNet(activity, showDialog, url, params, onSuccess, {})

/** POSTs the non-null params as a form; code 200 → onSuccess(body), else toast msg and onError(body). */
fun callNet(activity: Context, showDialog: Boolean, url: String, params: HashMap<String, Any?>, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
    // The path is appended by plain string concatenation. With a base ending in "/", path "a/b"
    // becomes base + "a/b", while "/a/b" would give a double slash.
    send(activity, showDialog, formRequest(baseUrl() + url, params), onSuccess, onError)
}

/**
 * The extension compiles to a static callNet(Context, String, HashMap, Function1), the same JVM
 * signature as the top-level overload above. The distinct JVM name keeps the two from clashing.
 */
@JvmName("callNetOn")
fun Context.callNet(url: String, params: HashMap<String, Any?>, onSuccess: (String) -> Unit) =
    callNet(this, true, url, params, onSuccess, {})

/**
 * This form shares the JVM name callNetOn with the one above. Its extra onError parameter keeps
 * the two signatures apart.
 */
@JvmName("callNetOn")
fun Context.callNet(url: String, params: HashMap<String, Any?>, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
    callNet(this, true, url, params, onSuccess, onError)

/**
 * Behaves exactly like the two-callback extension form: the dialog is requested and both callbacks
 * are passed through.
 */
fun Context.callNetDriver(url: String, params: HashMap<String, Any?>, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
    callNet(this, true, url, params, onSuccess, onError)
}

/** Multipart upload (part "file"); onSuccess gets the image URL the server answers in data. */
fun uploadImg(activity: Context, file: File, onSuccess: (String) -> Unit) {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("file", file.name, file.asRequestBody("image/*".toMediaType())).build()
    // Always requests the dialog and passes a no-op onError, so a failed upload surfaces only
    // through send's toasts.
    send(activity, true, Request.Builder().url(baseUrl() + Api.uploadImg).post(body).build(), {
        // Runs only after send has seen code 200. data must be present as a field, because
        // org.json's getString throws when it is missing.
        onSuccess(JSONObject(it).getString("data"))
    }, {})
}

/**
 * Builds the POST form shared by callNet and FaceHttpManager.
 */
internal fun formRequest(url: String, params: HashMap<String, Any?>): Request {
    val form = FormBody.Builder()
    // Null values are dropped rather than sent as the text "null". Other values go through
    // toString, so an Int 3 becomes "3" and a Double 2.5 becomes "2.5".
    params.forEach { (k, v) -> if (v != null) form.add(k, v.toString()) }
    return Request.Builder().url(url).post(form.build()).build()
}

/** Runs the request off the main thread and answers on the main looper. */
internal fun send(ctx: Context, showDialog: Boolean, request: Request, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
    // The dialog appears only when requested and only if the context is a MyBaseActivity. For any
    // other Context, act is null and every dialog call below does nothing.
    val act = if (showDialog) ctx as? MyBaseActivity else null
    // Shown before enqueue so the dialog covers the whole request.
    act?.showDialog()
    // enqueue runs the callbacks on OkHttp's background threads, so neither callback may touch
    // views directly.
    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Switches to the main looper because the dialog, the toast and the caller's callbacks
            // all touch the UI.
            Handler(Looper.getMainLooper()).post {
                act?.dismissDialog()
                Toast.makeText(ctx, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show()
                // A network failure passes an empty string, which onError cannot tell apart from a
                // non-200 reply with an empty body.
                onError("")
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response even if reading throws. The body is read here on the
            // background thread, and a null body becomes an empty string.
            val body = response.use { it.body?.string() ?: "" }
            // Any body that is not a JSON object, such as an empty body or plain text, yields null
            // and falls into the error branch.
            val json = try { JSONObject(body) } catch (e: Exception) { null }
            Handler(Looper.getMainLooper()).post {
                act?.dismissDialog()
                // Success depends only on the JSON code field, not the HTTP status. HTTP 500
                // carrying {"code":200} still counts as success, while HTTP 200 carrying
                // {"code":0} goes to onError. A missing code reads as 0.
                if (json?.optInt("code") == 200) onSuccess(body) else {
                    // A missing msg gives an empty string, as does a null json, and in both cases
                    // nothing is toasted.
                    val msg = json?.optString("msg") ?: ""
                    if (msg.isNotEmpty()) Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                    // onError receives the whole raw body so callers can read their own fields
                    // from it.
                    onError(body)
                }
            }
        }
    })
}

/**
 * Inflates with a null parent, so the root's layout_ attributes take effect only once the view is
 * added somewhere, as MainActivity does through addTopView.
 */
fun createView(layoutId: Int, context: Context): View = LayoutInflater.from(context).inflate(layoutId, null)

/** A started countdown calling tick with the whole seconds left (rounded up), then 0 when it ends. */
fun timeOver(millis: Long, tick: (Int) -> Unit): CountDownTimer = object : CountDownTimer(millis, 1000) {
    // Ticks every 1000 ms and rounds up so the first tick shows the full count. For example, 60000
    // ms may arrive as 59990 left, and (59990 + 999) / 1000 gives 60, not 59.
    override fun onTick(left: Long) = tick(((left + 999) / 1000).toInt())
    // Reports 0 explicitly, because the last onTick may have shown 1. The timer is already started
    // when returned, so the caller must cancel it to stop early.
    override fun onFinish() = tick(0)
}.start()
