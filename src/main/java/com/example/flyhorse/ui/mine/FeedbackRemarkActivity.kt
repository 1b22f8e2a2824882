/*
 * Collects free-text feedback and submits it. The title bar's right-hand text acts as the submit
 * button, and empty input is refused with a toast. A successful network call shows a confirmation
 * and closes the screen, while a text watcher keeps a remaining-character hint current.
 */
package com.example.flyhorse.ui.mine

import cn.sinata.xldutils.utils.getContent
import cn.sinata.xldutils.utils.setTextChange

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny

import kotlinx.android.synthetic.main.activity_feedback_remark.*

import org.jetbrains.anko.toast

class FeedbackRemarkActivity : MyBaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_feedback_remark)
    }

    override fun initView() {
        setTitleText("意见反馈")
        setRightText("提交")
    }

    override fun setOnclick() {
        tv_Right.setOnClickListener {
            if (et_content.getContent().isEmpty()) {
                toast("请输入内容")
                return@setOnClickListener
            }
            val map = getMapByAny()
            map["content"] = et_content.getContent()
            callNet(Api.feedback, map) {
                toast("提交成功")
                onBackPressed()
            }
        }
        et_content.setTextChange {
            // The hint counts down from 200, so with 35 characters typed it reads 165.
            tv_hint.text = "还可以输入${200 - it.length}个字"
        }
    }
}
