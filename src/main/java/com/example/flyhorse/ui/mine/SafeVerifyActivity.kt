/*
 * Verifies the logged-in user's phone with an SMS code before opening SettingLoginPwdActivity. The
 * send button requests a code through Api.queryCaptcha and starts the countdown from
 * BaseLoginActivity, whose tvInit and tvIniting hooks write the button label. The next button
 * posts the entered code to Api.checkCaptcha. The screen closes itself when an event with code
 * 10001 arrives.
 */
package com.example.flyhorse.ui.mine

import android.widget.TextView
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent
import com.example.emanagercar.ui.base.Local.BaseLoginActivity
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.utils.Cache.CacheKey
import kotlinx.android.synthetic.main.activity_safe_verify.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SafeVerifyActivity : BaseLoginActivity() {

    /**
     * Both countdown hooks ignore their TextView argument and always relabel et_login_code_send.
     */
    override fun tvInit(tv_code: TextView) {
        et_login_code_send.text = "获取验证码"
    }

    override fun tvIniting(tv_code: TextView, time: String) {
        et_login_code_send.text = "${time}秒后重新获取"
    }

    override fun setContentView() {
        setContentView(R.layout.activity_safe_verify)
    }

    override fun initView() {
        setTitleText("安全验证")
    }

    /**
     * The masked number is refreshed on every resume, so it reflects the cached phone at that
     * moment.
     */
    override fun onResume() {
        super.onResume()
        showPhone()
    }

    fun showPhone() {
        var phone = CacheKey.userInfo.phone
        // Keeps the first three digits and everything from index 7 on, so "13812345678" shows as
        // "138****5678". A number shorter than seven characters makes substring throw.
        tv_phone.text = "设置密码需先验证您的手机号${phone.substring(0, 3)}****${phone.substring(7)}"
    }

    override fun setOnclick() {
        et_login_code_send.setOnClickListener {
            val map = getMapByAny()
            map["phone"] = CacheKey.userInfo.phone
            map["type"] = 4
            // The countdown starts only in the success callback, so a failed request leaves the
            // button tappable right away.
            callNet(Api.queryCaptcha, map) {
                refreshTime(et_login_code_send)
            }
        }
        tv_next.clickDelay {
            // An empty code stops here, before any network call.
            if (et_login_pwd.getContent().isEmpty()) {
                toast("请输入验证码")
                return@clickDelay
            }
            val phone = CacheKey.userInfo.phone
            val map = getMapByAny()
            map["code"] = et_login_pwd.getContent()
            map["phone"] = phone
            // SettingLoginPwdActivity opens only after the server accepts the code.
            callNet(Api.checkCaptcha, map) {
                startActivity<SettingLoginPwdActivity>()
            }
        }
    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        if (event?.code == 10001) {
            finish()
        }
    }
}
