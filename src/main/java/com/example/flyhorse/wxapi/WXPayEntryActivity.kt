/*
 * Serves as the screen WeChat returns to. It hands the incoming intent to the WeChat SDK and
 * closes once a response arrives or when the intent is not WeChat's. Its companion also launches a
 * mini program, reading the app id and the mini program id from system properties that default to
 * empty.
 */
package com.example.flyhorse.wxapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** WeChat's callback screen; closes once WeChat has answered. */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the SDK does not accept the intent, no callback will come, so the screen closes at
        // once.
        if (!api(this).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    /**
     * Closes whatever the response says.
     */
    override fun onResp(resp: BaseResp?) = finish()

    companion object {
        private fun appId() = System.getProperty("flyhorse.wxAppId", "")
        private fun api(context: Context) = WXAPIFactory.createWXAPI(context, appId())

        /** Opens the WeChat mini program (original id from "flyhorse.wxMiniId") at page [path]. */
        fun toWx(context: Activity, intent: Intent, path: String) {
            val api = api(context)
            if (!api.isWXAppInstalled) {
                Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
                return
            }
            api.registerApp(appId())
            api.sendReq(WXLaunchMiniProgram.Req().also {
                it.userName = System.getProperty("flyhorse.wxMiniId", "")
                it.path = path
            })
        }
    }
}
