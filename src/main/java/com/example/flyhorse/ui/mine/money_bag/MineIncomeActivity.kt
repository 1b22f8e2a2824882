/*
 * Acts as the income menu: under the title 我的收入, three labels open the award balance, total income
 * detail and deduction detail screens, each launched with no extras.
 */
package com.example.flyhorse.ui.mine.money_bag

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import kotlinx.android.synthetic.main.activity_mine_income.*
import org.jetbrains.anko.startActivity

/**
 * 我的收入
 */
class MineIncomeActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_mine_income)
    }

    override fun initView() {
        setTitleText("我的收入")

    }

    override fun setOnclick() {
        tv_mine_award.setOnClickListener {
            startActivity<MineAwardActivity>()
        }
        tv_all_income_detail.setOnClickListener {
            startActivity<AllIncomeDetailActivity>()
        }
        tv_del_money_detail.setOnClickListener {
            startActivity<DelMoneyDetailActivity>()
        }
    }
}
