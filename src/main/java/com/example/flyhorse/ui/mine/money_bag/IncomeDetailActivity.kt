/*
 * Shows the income detail list, titled 收益明细, by placing an InconeDetailFragment into fl_container
 * of the activity_income_detail layout.
 */
package com.example.flyhorse.ui.mine.money_bag

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity

class IncomeDetailActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_income_detail)
    }

    override fun initView() {
        setTitleText("收益明细")
        addFragment(InconeDetailFragment(), R.id.fl_container)

    }

    override fun setOnclick() {

    }
}
