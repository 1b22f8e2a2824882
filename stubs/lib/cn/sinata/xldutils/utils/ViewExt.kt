// Stand-in for cn.sinata.xldutils (utils): the view, text, phone and number helpers the screens call.
package cn.sinata.xldutils.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat

/** Click listener that ignores a second click on the same view within 500 ms of the last accepted one. */
fun View.clickDelay(action: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.uptimeMillis()
        if (last == 0L || now - last >= 500) {
            last = now
            action()
        }
    }
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun TextView.textColor(context: Context, colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

fun TextView.setColor(context: Context, colorRes: Int) = textColor(context, colorRes)

/** Sets [text] with the characters start until end in the colour. */
fun TextView.setColorBuild(context: Context, text: String, colorRes: Int, start: Int, end: Int) {
    this.text = SpannableString(text).apply {
        setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun TextView.setDrawableLeft(resId: Int) = setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)

fun TextView.setDrawableTop(resId: Int) = setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)

fun TextView.setDrawableNull() = setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

fun EditText.getContent(): String = text.toString()

val EditText.content: String
    @JvmName("content") get() = getContent()

fun EditText.getString(): String = text.toString()

/** Calls [onChange] with the whole text after every change. */
fun EditText.setTextChange(onChange: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = onChange(s.toString())
})

/** Opens the dialer with the number. */
fun Context.callPhone(phone: String?) = startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.orEmpty())))

fun Any.sysErr(value: Any?) = System.err.println(value)

private fun format(value: Any?, digits: Int) = "%.${digits}f".format(value?.toString()?.toDoubleOrNull() ?: 0.0)

fun Double.doubleTwo() = format(this, 2)

fun doubleOne(value: Any?) = format(value, 1)

fun getFormatTwo(value: Any?) = format(value, 2)
