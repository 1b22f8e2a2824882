/*
 * Checks the password's format and the repeat locally, then sends the encoded value with uid to
 * setPayPassword. The screen closes only on a code-200 reply.
 */
package com.example.flyhorse.ui.card

import cn.sinata.xldutils.utils.Md5
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent
import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import kotlinx.android.synthetic.main.activity_setting_pwd.*
import org.jetbrains.anko.toast

/** Sets the 6-digit payment password (typed twice). */
class CommitPwdActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_setting_pwd)
    }

    override fun initView() {
        setTitleText("支付密码")
        et_pwd.hint = "请输入6位数字支付密码"
    }

    override fun setOnclick() {
        tv_sure.clickDelay {
            val pwd = et_pwd.getContent()
            // Exactly six digits: "12345" and "12a456" are rejected, and "012345" is accepted.
            if (!pwd.matches(Regex("\\d{6}"))) {
                toast("请输入6位数字支付密码")
                return@clickDelay
            }
            // Compared only after the format check, so a malformed first entry gets the format
            // toast, not the mismatch toast.
            if (pwd != et_pwd_again.getContent()) {
                toast("两次密码不一致")
                return@clickDelay
            }
            val map = getMapByAny()
            // VerifyCardPwdActivity encodes its entry with the same Md5.getMd5Value, and the two
            // must stay matched for checks to pass.
            map["password"] = Md5.getMd5Value(pwd)
            callNet(this, Api.setPayPassword, map) {
                toast("设置成功")
                finish()
            }
        }
    }
}
