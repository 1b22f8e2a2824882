/*
 * Reuses the set-password layout with its second field hidden. A non-empty entry is encoded the
 * same way as in CommitPwdActivity and sent to checkPayPassword. Only a code-200 reply opens
 * AddCardActivity.
 */
package com.example.flyhorse.ui.card

import cn.sinata.xldutils.utils.Md5
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent
import cn.sinata.xldutils.utils.gone
import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import kotlinx.android.synthetic.main.activity_setting_pwd.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/** Checks the payment password before a card ("data", CardListBean.DataBean) is edited in AddCardActivity. */
class VerifyCardPwdActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_setting_pwd)
    }

    override fun initView() {
        setTitleText("验证支付密码")
        et_pwd.hint = "请输入支付密码"
        // Hides the repeat field, which only the set-password flow needs.
        et_pwd_again.gone()
    }

    override fun setOnclick() {
        tv_sure.clickDelay {
            // Only emptiness is checked here. Any other rejection comes from the server's reply.
            if (et_pwd.getContent().isEmpty()) {
                toast("请输入支付密码")
                return@clickDelay
            }
            val map = getMapByAny()
            map["password"] = Md5.getMd5Value(et_pwd.getContent())
            callNet(this, Api.checkPayPassword, map) {
                // Passes on the "data" extra it was given, unchanged.
                startActivity<AddCardActivity>("data" to intent.getSerializableExtra("data"))
                // Finishing here means Back from AddCardActivity skips the password screen.
                finish()
            }
        }
    }
}
