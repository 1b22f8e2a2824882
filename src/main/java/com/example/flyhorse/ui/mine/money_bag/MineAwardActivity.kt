/*
 * Shows the award balance with links to income details, settlement records and a withdrawal form.
 * On every resume the balance is read from CacheKey.userInfo without a network call, so it shows
 * whatever user record was last saved, for example by AllIncomeDetailActivity's refresh.
 */
package com.example.flyhorse.ui.mine.money_bag

import cn.sinata.xldutils.utils.getFormatTwo
import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.utils.Cache.CacheKey
import kotlinx.android.synthetic.main.activity_mine_award.*
import org.jetbrains.anko.startActivity

class MineAwardActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_mine_award)
    }

    override fun onResume() {
        super.onResume()
        tv_money.text = "¥${getFormatTwo(CacheKey.userInfo.balance)}"
    }

    override fun initView() {
        showTitle(false)
        // Hides the base title and header; tv_left_title_award serves as the back button instead.
        showHeader(false)
    }

    override fun setOnclick() {
        tv_left_title_award.setOnClickListener { onBackPressed() }
        tv_detail.setOnClickListener {
            startActivity<IncomeDetailActivity>()
        }
        tv_record.setOnClickListener {
            startActivity<CloseRecordActivity>()
        }
        tv_tixian.setOnClickListener {
            startActivity<ApplyMoneyActivity>("type" to "1")
        }
    }
}
