/*
 * Hosts a ShareRecordFragment in R.id.container and uses two tabs to switch which invite records
 * it lists. Each tab tap recolors both labels, sets the fragment's type to 1 or 2 and asks it to
 * reload through callRefresh.
 */
package com.example.flyhorse.ui.mine

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.textColor

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity

import kotlinx.android.synthetic.main.activity_share_record.*

class ShareRecordActivity : MyBaseActivity() {
    // Lazy, so the same instance that initView adds is the one the tab handlers later change.
    val shareRecordFragment by lazy { ShareRecordFragment() }
    override fun setContentView() {
        setContentView(R.layout.activity_share_record)
    }

    override fun initView() {
        setTitleText("邀请记录")
        addFragment(shareRecordFragment, R.id.container)
    }

    override fun setOnclick() {
        tv_server_ing.clickDelay {
            tv_server_ing.textColor(this, R.color.main_yellow)
            tv_wait_server.textColor(this, R.color.main_gray)
            shareRecordFragment.run {
                // type is set before callRefresh so the reload uses the newly selected tab.
                type = 1
                callRefresh()
            }
        }
        tv_wait_server.clickDelay {
            tv_server_ing.textColor(this, R.color.main_gray)
            tv_wait_server.textColor(this, R.color.main_yellow)
            shareRecordFragment.run {
                type = 2
                callRefresh()
            }
        }
    }
}
