/*
 * Shows a QR code built from the current user's id, lets a long press save that code as a PNG into
 * the gallery, and offers a share dialog. initView and the long-press handler each build the same
 * bitmap from "driverId:" plus CacheKey.userId at 220dp, so a change to the payload has to be made
 * in both places. The right-hand title text opens showShareDialog. Its three platform rows all
 * call share with the same text, title, link and icon, and differ only in the target platform. The
 * link is shareUrl with the user id appended.
 */
package com.example.flyhorse.ui.mine

import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.utils.Cache.CacheKey
import com.example.flyhorse.utils.QRCodeUtil
import com.example.flyhorse.utils.glide.GlideUtil
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.ShareContent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.activity_qr_code.*
import java.io.File
import java.io.FileOutputStream

class QrCodeActivity : MyBaseActivity() {

    /**
     * Used as the description text of the shared web card.
     */
    var content: String = "新版“云途出行”隆重上线，下载注册即送打车券。"
    /**
     * Prefix only: the user id is appended when sharing, so an id of 57 produces a link ending in
     * "driverId=57".
     */
    var shareUrl = "http://express.yuntu.example:8080/driverShare/qr.html?driverId="

    override fun setContentView() {
        setContentView(R.layout.activity_qr_code)
    }

    override fun initView() {
        setTitleText("二维码")
        setRightText("分享二维码")
        val s = "driverId:${CacheKey.userId}"
        // The side length is 220dp converted to pixels, so the image scales with screen density.
        val bit = QRCodeUtil.createQRImage(s, SmartUtil.dp2px(220f), R.mipmap.android_logo, this)
        iv_qr_code.setImageBitmap(bit)
        // The server-provided qrCode image goes into iv_img, separate from the locally generated
        // code in iv_qr_code.
        GlideUtil.load(this, CacheKey.userInfo.qrCode, iv_img, 1)
    }


    override fun setOnclick() {
        tv_Right.setOnClickListener {
            showShareDialog()
        }
        // Long press saves the QR code image to the gallery
        iv_qr_code.setOnLongClickListener {
            try {
                val s = "driverId:${CacheKey.userId}"
                val bit =
                    QRCodeUtil.createQRImage(s, SmartUtil.dp2px(220f), R.mipmap.android_logo, this)
                // Each save lands in the app-specific DCIM folder under the current millisecond
                // timestamp, so repeated saves create new files instead of overwriting. If that
                // folder is unavailable, `!!` throws, and the catch shows the failure toast.
                val url = "${getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.absolutePath}/${System.currentTimeMillis()}.png"
                val file = File(url)
                if (!file.exists()) {
                    file.createNewFile()
                }
                val stream = FileOutputStream(file)
                // PNG is lossless, so Bitmap.compress ignores the quality value. A null bitmap
                // throws here and is reported as a failed save.
                bit!!.compress(Bitmap.CompressFormat.PNG, 0, stream)
                stream.flush()
                stream.close()

                // This copies the image into the shared media store so it appears in the gallery.
                // The file in the app folder is kept as well.
                MediaStore.Images.Media.insertImage(contentResolver, file.absolutePath, url, null);

                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
            }
            // Returning false leaves the long press unconsumed.
            false
        }

    }

    /**
     * Both close controls only dismiss the dialog. Each platform row starts a share and then
     * dismisses the dialog.
     */
    fun showShareDialog() {
        val dialog = DialogUtil.getDialog(mContext, R.layout.pop_share)
        val view = DialogUtil.getView(dialog)
        view.findViewById<TextView>(R.id.tv_item_right_share).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.view_close_share).setOnClickListener { dialog.dismiss() }
        view.findViewById<LinearLayout>(R.id.ll_wechat).setOnClickListener {
            share(this, content, "云途出行", shareUrl + CacheKey.userId, UMImage(mContext, R.drawable.android_red_logo), SHARE_MEDIA.WEIXIN)
            dialog.dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_wechat_q).setOnClickListener {
            share(this, content, "云途出行", shareUrl + CacheKey.userId, UMImage(mContext, R.drawable.android_red_logo), SHARE_MEDIA.WEIXIN_CIRCLE)
            dialog.dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_qq_share).setOnClickListener {
            share(this, content, "云途出行", shareUrl + CacheKey.userId, UMImage(mContext, R.drawable.android_red_logo), SHARE_MEDIA.QQ)
            dialog.dismiss()
        }
    }


    /**
     * Wraps the link, title, text and image into a UMWeb card inside ShareContent, then sends it
     * to the given platform through ShareAction.
     */
    fun share(context: Activity, content: String?, title: String?, tagUrl: String?, image: UMImage?, platform: SHARE_MEDIA?) {
        val web = UMWeb(tagUrl, title, content, image)
        val shareContent = ShareContent()
        shareContent.mMedia = web
        ShareAction(context).setPlatform(platform).setShareContent(shareContent).setCallback(object : UMShareListener {
            // The result, start, cancel and error callbacks give the user no feedback, and only
            // result and error are logged.
            override fun onResult(platform: SHARE_MEDIA?) {
                //三方平台的回调
                Log.d("TAG", platform.toString())
            }

            override fun onStart(platform: SHARE_MEDIA?) {
            }

            override fun onCancel(platform: SHARE_MEDIA?) {

            }

            override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                Log.d("TAG", throwable!!.message.toString())
            }
        }).share()
    }

}
