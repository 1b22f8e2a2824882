/*
 * Sets a new login password. The input is checked in order: it must be non-empty, at least 6
 * characters long, and equal to the repeat field. Only then is its MD5 hash sent. On success the
 * event is posted before this screen finishes.
 */
package com.example.flyhorse.ui.mine

import cn.sinata.xldutils.utils.Md5
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import kotlinx.android.synthetic.main.activity_setting_pwd.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

/** New login password (after SafeVerifyActivity checked the SMS code); event 10001 closes SafeVerifyActivity too. */
class SettingLoginPwdActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_setting_pwd)
    }

    override fun initView() {
        setTitleText("设置登录密码")
    }

    override fun setOnclick() {
        tv_sure.clickDelay {
            val pwd = et_pwd.getContent()
            if (pwd.isEmpty()) {
                toast("请输入密码")
                return@clickDelay
            }
            // For example, "12345" (5 characters) stops here, while "123456" passes.
            if (pwd.length < 6) {
                toast("密码不能小于6位")
                return@clickDelay
            }
            if (pwd != et_pwd_again.getContent()) {
                toast("两次密码不一致")
                return@clickDelay
            }
            val map = getMapByAny()
            // Only the hash is sent, the same way LoginActivity sends the password.
            map["password"] = Md5.getMd5Value(pwd)
            callNet(this, Api.updatePassword, map) {
                toast("设置成功")
                EventBus.getDefault().post(BaseEvent(10001))
                finish()
            }
        }
    }
}
