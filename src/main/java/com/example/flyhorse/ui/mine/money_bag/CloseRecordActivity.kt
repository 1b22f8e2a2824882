/*
 * Shows the settlement record list by placing a CloseRecordFragment into fl_container of the
 * shared base_activity_list layout, under the title 结算记录.
 */
package com.example.flyhorse.ui.mine.money_bag

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity

class CloseRecordActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.base_activity_list)
    }

    override fun initView() {
        setTitleText("结算记录")
        addFragment(CloseRecordFragment(), R.id.fl_container)
    }

    override fun setOnclick() {

    }
}
