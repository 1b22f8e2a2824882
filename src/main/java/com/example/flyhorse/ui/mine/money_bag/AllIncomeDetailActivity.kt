/*
 * Hosts AllIncomeDetailFragment's revenue list under its own header, hides the base title bar, and
 * links to the withdrawal form and the withdrawal history screen. Each time the screen resumes, it
 * fetches the user record again, stores it in CacheKey, and only then redraws the two balance
 * labels from that cache.
 */
package com.example.flyhorse.ui.mine.money_bag

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getFormatTwo
import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.bean.UserBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.utils.Cache.CacheKey
import kotlinx.android.synthetic.main.activity_all_detail_income.*
import org.jetbrains.anko.startActivity

class AllIncomeDetailActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_all_detail_income)
    }

    override fun initView() {
        showTitle(false)
        showHeader(false)
        addFragment(AllIncomeDetailFragment(), R.id.fl_container)
    }

    override fun setOnclick() {
        tv_left_title_income.setOnClickListener { onBackPressed() }
        clickDelay(tv_tixian, {
            // Passes type "2" to ApplyMoneyActivity; MineAwardActivity opens the same screen with
            // "1".
            startActivity<ApplyMoneyActivity>("type" to "2")
        })
        clickDelay(tv_right_commit, {
            startActivity<IncomeCommitDetailActivity>()
        })
    }

    override fun onResume() {
        super.onResume()
        callMine()
    }

    private fun callMine() {
        callNet(this, Api.queryInfo, getMapByAny()) {
            // The cache must be written before showUI runs, since showUI reads CacheKey.userInfo
            // rather than the response.
            CacheKey.saveUserInfo(gson.fromJson(it, UserBean::class.java).data)
            showUI()
        }
    }

    private fun showUI() {
        tv_money.text = "¥${getFormatTwo(CacheKey.userInfo.laveBusinessMoney)}"
        tv_all_money.text = "历史总收益：¥${getFormatTwo(CacheKey.userInfo.businessMoney)}"
    }
}
