/*
 * Shows the deduction detail list, titled 扣款明细, by adding a DelMoneyDetailFragment into
 * fl_container, reusing the activity_income_detail layout that IncomeDetailActivity also inflates.
 */
package com.example.flyhorse.ui.mine.money_bag

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity

class DelMoneyDetailActivity:MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_income_detail)
    }

    override fun initView() {
        setTitleText("扣款明细")
        addFragment(DelMoneyDetailFragment(),R.id.fl_container)
    }

    override fun setOnclick() {

    }
}
