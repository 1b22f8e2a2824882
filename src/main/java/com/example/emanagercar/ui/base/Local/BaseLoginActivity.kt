/*
 * Base for login-style screens that drives a 60-second countdown on the code button and switches a
 * password field between hidden and shown.
 */
package com.example.emanagercar.ui.base.Local

import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.netUtls.timeOver

/** SMS-code countdown and password eye for the login-like screens. */
abstract class BaseLoginActivity : MyBaseActivity() {
    private var timer: CountDownTimer? = null

    open fun tvInit(tv_code: TextView) {
        tv_code.text = "获取验证码"
        tv_code.isEnabled = true
    }

    open fun tvIniting(tv_code: TextView, time: String) {
        tv_code.text = "${time}秒后重新获取"
        tv_code.isEnabled = false
    }

    /** 60 s countdown: 59 ... 1, then the button is ready again. */
    fun refreshTime(tv: TextView) {
        // Cancels any running countdown first, so repeated taps never leave two timers writing to
        // the same button.
        timer?.cancel()
        // A tick of 60 shows 59, and a tick of 1 or below restores the initial text and re-enables
        // the button.
        timer = timeOver(60_000) { if (it <= 1) tvInit(tv) else tvIniting(tv, "${it - 1}") }
    }

    fun showEye(eye: ImageView, et: EditText) {
        eye.isSelected = !eye.isSelected
        et.transformationMethod = if (eye.isSelected) HideReturnsTransformationMethod.getInstance()
        else PasswordTransformationMethod.getInstance()
        // Keeps the cursor at the end of the text after the transformation is swapped.
        et.setSelection(et.text.length)
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }
}
