/*
 * Runnable singleton that passes a fixed cancel-or-reassign notice to tTsManager.setVideoText.
 */
package com.example.flyhorse.ui.to_city

import com.example.flyhorse.base.MyApplication

object QeeOrderViewCancelNotice : Runnable {
    override fun run() {
        MyApplication.tTsManager.setVideoText("有用户订单被取消或改派")
    }
}
