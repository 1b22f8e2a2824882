/*
 * Changes the logged-in driver's phone number using an SMS code. Both buttons first check the
 * typed number with phoneOk. Sending asks for a code and starts the resend countdown, and
 * confirming sends the number and code to updatePhone. Only after that succeeds is the driver
 * profile fetched again and cached, and then the screen closes.
 */
package com.example.flyhorse.ui.mine

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent
import com.example.emanagercar.ui.base.Local.BaseLoginActivity
import com.example.flyhorse.R
import com.example.flyhorse.bean.UserBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.utils.Cache.CacheKey
import com.example.flyhorse.utils.PhoneCheckUtil
import kotlinx.android.synthetic.main.activity_change_phone_one.*
import org.jetbrains.anko.toast

/** New phone + SMS code; on success the cached driver is reloaded, so AcountSafeActivity shows the new number. */
class ChangePhoneOneActivity : BaseLoginActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_change_phone_one)
    }

    override fun initView() {
        setTitleText("更换手机号")
    }

    /** Toasts and returns false when the typed phone is empty or malformed. */
    private fun phoneOk(): Boolean {
        val phone = et_login_phone.getContent()
        if (phone.isEmpty()) toast("请输入手机号")
        else if (!PhoneCheckUtil.phoneCheck(phone)) toast("手机号格式错误")
        else return true
        // Reached only from the two failing branches; the valid case already returned above.
        return false
    }

    override fun setOnclick() {
        et_login_code_send.clickDelay {
            if (!phoneOk()) return@clickDelay
            val map = getMapByAny()
            map["phone"] = et_login_phone.getContent()
            map["type"] = 4
            callNet(this, Api.queryCaptcha, map) {
                // The countdown starts only after the code request succeeds, so a failed request
                // leaves the button ready to retry.
                refreshTime(et_login_code_send)
            }
        }
        tv_sure.clickDelay {
            if (!phoneOk()) return@clickDelay
            if (et_login_code.getContent().isEmpty()) {
                toast("请输入验证码")
                return@clickDelay
            }
            val map = getMapByAny()
            map["phone"] = et_login_phone.getContent()
            map["code"] = et_login_code.getContent()
            // The code's presence is checked locally; whether it is correct is left to the server.
            callNet(this, Api.updatePhone, map) {
                // Nesting makes the profile reload wait until the phone change has succeeded.
                callNet(this, Api.queryInfo, getMapByAny()) {
                    CacheKey.saveUserInfo(gson.fromJson(it, UserBean::class.java).data)
                    toast("修改成功")
                    finish()
                }
            }
        }
    }
}
