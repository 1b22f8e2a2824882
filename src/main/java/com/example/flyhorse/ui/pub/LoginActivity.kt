/*
 * Entry screen for drivers. If a user id is cached, it goes straight to MainActivity and closes.
 * Otherwise it checks the phone and password and logs in with the password's MD5. It then caches
 * the returned profile, connects push and opens MainActivity. The register link leads to
 * BecomeDriverActivity.
 */
package com.example.flyhorse.ui.pub

import cn.sinata.xldutils.utils.Md5
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent
import com.example.flyhorse.R
import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.bean.UserBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.main.MainActivity
import com.example.flyhorse.utils.Cache.CacheKey
import com.example.flyhorse.utils.PhoneCheckUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/** Launcher: with a session it goes straight to the order list, otherwise it shows the login form. */
class LoginActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_login)
    }

    override fun initView() {
        setTitleText("登录")
        // A null or empty cached id means there is no session, so the form stays.
        if (!CacheKey.userId.isNullOrEmpty()) {
            startActivity<MainActivity>()
            finish()
        }
    }

    override fun setOnclick() {
        tv_register.setOnClickListener { startActivity<BecomeDriverActivity>() }
        btn_login.clickDelay {
            val phone = et_phone.getContent()
            if (phone.isEmpty()) {
                toast("请输入手机号")
                return@clickDelay
            }
            if (!PhoneCheckUtil.phoneCheck(phone)) {
                toast("手机号格式错误")
                return@clickDelay
            }
            if (et_pwd.getContent().isEmpty()) {
                toast("请输入密码")
                return@clickDelay
            }
            val map = getMapByAny()
            map["phone"] = phone
            // Hashed as registration sends it.
            map["password"] = Md5.getMd5Value(et_pwd.getContent())
            callNet(this, Api.login, map) {
                // The profile is cached first, then push connects, then the next screen opens;
                // finish keeps Back from returning to the login form.
                CacheKey.saveUserInfo(gson.fromJson(it, UserBean::class.java).data)
                MyApplication.connectPush()
                startActivity<MainActivity>()
                finish()
            }
        }
    }
}
