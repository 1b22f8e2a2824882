/*
 * Screen that draws the "url" intent extra as a square QR code bitmap.
 */
package com.example.flyhorse.ui.main.add_order

import cn.sinata.xldutils.utils.gone
import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.utils.QRCodeUtil
import com.scwang.smart.refresh.layout.util.SmartUtil
import kotlinx.android.synthetic.main.activity_qr_code_pay.*

class PayQrCodeActivity : MyBaseActivity() {
    // The extra is read once, on first access, and stays null if the intent did not carry it.
    val url by lazy {
        intent.getStringExtra("url")
    }

    override fun setContentView() {
        setContentView(R.layout.activity_qr_code_pay)
    }

    override fun initView() {
        setTitleText("二维码")
        tv_Right.text = "分享二维码"
        // Width and height are both 220dp turned into pixels, so the code has the same physical
        // size on any screen density.
        val qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(url, SmartUtil.dp2px(220f),SmartUtil.dp2px(220f))
        iv_qr_code.setImageBitmap(qrCodeBitmap)
    }

    // Hides the right title-bar text that initView just labelled.
    override fun setOnclick() {
        tv_Right.gone()
    }
}
