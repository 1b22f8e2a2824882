/*
 * Checks the feedback screen: an empty submit is refused, the counter counts down as text is
 * typed, and a valid submit reaches the test server.
 */
package com.example.flyhorse.ui

import com.example.flyhorse.AppTest
import com.example.flyhorse.ui.mine.FeedbackRemarkActivity
import kotlinx.android.synthetic.main.activity_feedback_remark.*
import org.junit.Assert.assertEquals
import org.junit.Test

class FeedbackTest : AppTest() {
    @Test
    fun feedbackIsCheckedCountedAndStored() {
        val a = open(FeedbackRemarkActivity::class.java)
        click(a.tv_Right)
        assertEquals("请输入内容", toast())
        a.et_content.setText("座椅有点脏")
        // Five characters typed leave 195, so the counter works from a 200-character limit.
        assertEquals("还可以输入195个字", a.tv_hint.text.toString())
        click(a.tv_Right)
        waitToast("提交成功")
        assertEquals(listOf("座椅有点脏"), server.feedbacks)
    }
}
