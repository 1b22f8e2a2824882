/*
 * Shows the account-security screen: the cached user's phone number, masked, plus rows that open
 * ChangePhoneOneActivity, SafeVerifyActivity, CardListActivity and CommitPwdActivity. The number
 * is drawn in onResume rather than in initView, so it is re-read from the cache each time this
 * screen comes back into view.
 */
package com.example.flyhorse.ui.mine

import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.utils.clickDelay
import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.ui.card.CardListActivity
import com.example.flyhorse.ui.card.CommitPwdActivity
import com.example.flyhorse.utils.Cache.CacheKey
import org.jetbrains.anko.startActivity

class AcountSafeActivity:MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_safe_acount)
    }

    override fun initView() {
       setTitleText("账户安全")
    }

    override fun onResume() {
        super.onResume()
        showPhone()
    }

    fun showPhone() {
        // The mask keeps the first three characters and everything from index 7 on, so
        // "13812345678" becomes "138****5678". A phone shorter than seven characters makes
        // substring throw.
        val phone = CacheKey.getUserInfo().phone
        // Mask the middle digits of the phone number
        findViewById<TextView>(R.id.tv_phone).text =
            "${phone.substring(0, 3)}****${phone.substring(7)}"
    }

    override fun setOnclick() {
        findViewById<LinearLayout>(R.id.ll_change_phone).setOnClickListener {
            startActivity<ChangePhoneOneActivity>()
        }

        findViewById<TextView>(R.id.tv_login_pwd).setOnClickListener {
            startActivity<SafeVerifyActivity>()
        }

        findViewById<TextView>(R.id.tv_card_setting).clickDelay {
            startActivity<CardListActivity>()
        }


        findViewById<TextView>(R.id.tv_money_pwd).clickDelay {
            startActivity<CommitPwdActivity>()
        }

    }
}
