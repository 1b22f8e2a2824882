/*
 * Shows an invite QR code and lets the user send an invite through the Umeng social SDK to WeChat,
 * WeChat Moments or QQ. Two tabs set `type` to 1 or 2 and redraw the QR code from the passenger or
 * driver URL. `type` is the state that later decides which URL, and which bitmap, reaches
 * showShareDialog. The tv_ck button passes a QR bitmap, so the dialog routes through shareImage.
 * The tv_driver button passes null, so the dialog sends a web link card through share.
 */
package com.example.flyhorse.ui.mine

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.textColor

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.utils.Cache.CacheKey
import com.example.flyhorse.utils.QRCodeUtil
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.ShareContent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import kotlinx.android.synthetic.main.activity_share.*
import kotlinx.android.synthetic.main.pop_share.view.*

import org.jetbrains.anko.startActivity

class ShareActivity : MyBaseActivity() {
    /**
     * Selected tab: 1 picks shareFare; any other value picks shareDriver. It starts at 1 to match
     * the passenger QR code drawn in initView.
     */
    var type = 1
    var content = "新版“示例出行”隆重上线，下载注册即送打车券。"

    /**
     * Built once when the activity object is created, so it holds whatever CacheKey.userId is at
     * that moment. The two URLs differ only in the client parameter.
     */
    var shareFare = "http://share.example/share/index.html?uid=" + CacheKey.userId + "&type=2&client=passenger"
    var shareDriver = "http://share.example/share/index.html?uid=" + CacheKey.userId + "&type=2&client=driver"

    override fun setContentView() {
        setContentView(R.layout.activity_share)
    }

    override fun initView() {
        setTitleText("推荐给好友")
        // The QR code is 220dp square with the android_logo mipmap drawn into it. It matches the
        // initial type = 1.
        iv_qr_code.setImageBitmap(QRCodeUtil.createQRImage(shareFare,SmartUtil.dp2px(220f),R.mipmap.android_logo,this@ShareActivity))
        setRightText("邀请记录")
        tv_Right.textColor(this,R.color.main_yellow)
        tv_Right.paint.isFakeBoldText=true
    }

    override fun setOnclick() {
        tv_server_ing.setOnClickListener {
            type = 1
            tv_server_ing.textColor(this@ShareActivity, R.color.main_yellow)
            tv_wait_server.textColor(this@ShareActivity, R.color.main_gray)

            // The bitmap is regenerated on every tab tap, not cached.
            iv_qr_code.setImageBitmap(QRCodeUtil.createQRImage(shareFare,SmartUtil.dp2px(220f),R.mipmap.android_logo,this@ShareActivity) )
        }
        tv_wait_server.setOnClickListener {
            type = 2
            tv_server_ing.textColor(this@ShareActivity, R.color.main_gray)
            tv_wait_server.textColor(this@ShareActivity, R.color.main_yellow)

            iv_qr_code.setImageBitmap(QRCodeUtil.createQRImage(shareDriver,SmartUtil.dp2px(220f),R.mipmap.android_logo,this@ShareActivity) )

        }
        tv_ck.clickDelay {
            // Both bitmaps are rebuilt on each tap, and only the one matching type is passed on.
            val bmp = QRCodeUtil.createQRImage(shareFare,SmartUtil.dp2px(220f),R.mipmap.android_logo,this@ShareActivity)
            val bDriver =QRCodeUtil.createQRImage(shareDriver,SmartUtil.dp2px(220f),R.mipmap.android_logo,this@ShareActivity)
                // With type 1 this sends shareFare with bmp, and with type 2 it sends shareDriver
                // with bDriver.
                showShareDialog(if (type == 1) shareFare else shareDriver,if (type==1)bmp else bDriver)
        }
        tv_driver.clickDelay {
            // The null bitmap makes every platform entry in the dialog fall through to share,
            // which sends a link card instead of an image.
            showShareDialog(if (type == 1) shareFare else shareDriver, null)
        }
        tv_Right.clickDelay {
            startActivity<ShareRecordActivity>()
        }
    }
    /**
     * A new pop_share dialog is created on each call. Each platform entry calls shareImage when
     * bit is non-null, otherwise share, and then dismisses the dialog right after starting the
     * share.
     */
    fun showShareDialog(shareStr:String, bit:Bitmap?) {

        val dialog=DialogUtil.getDialog(mContext, R.layout.pop_share)
        val view=DialogUtil.getView(dialog)
        view.tv_item_right_share.setOnClickListener {
            dialog.dismiss()
        }
        view.view_close_share.setOnClickListener { dialog.dismiss() }

        view.ll_wechat.setOnClickListener {
            if (bit!=null) {
                shareImage(this@ShareActivity, content, "示例出行", shareStr, UMImage(mContext, R.drawable.android_red_logo), SHARE_MEDIA.WEIXIN, bit)
            }else{
                share(this@ShareActivity, content, "示例出行", shareStr, UMImage(mContext, R.drawable.android_red_logo), SHARE_MEDIA.WEIXIN)
            }
            dialog.dismiss()
        }
        view.ll_wechat_q.setOnClickListener {
            if (bit!=null) {
                shareImage(this@ShareActivity, content, "示例出行", shareStr, UMImage(mContext, R.drawable.android_red_logo), SHARE_MEDIA.WEIXIN_CIRCLE, bit)
            }else{
                share(this@ShareActivity, content, "示例出行", shareStr, UMImage(mContext, R.drawable.android_red_logo), SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            dialog.dismiss()
        }
        view.ll_qq_share.setOnClickListener {
            if (bit!=null) {
                shareImage(this@ShareActivity, content, "示例出行", shareStr, UMImage(mContext, R.drawable.android_red_logo), SHARE_MEDIA.QQ, bit)
            }else{
                share(this@ShareActivity, content, "示例出行", shareStr, UMImage(mContext, R.drawable.android_red_logo), SHARE_MEDIA.QQ)
            }
            dialog.dismiss()
        }
    }
    /**
     * Wraps tagUrl, title, content and the thumbnail in a UMWeb, puts it in a ShareContent and
     * fires a ShareAction for the given platform. The result and error callbacks only write to the
     * log, and cancel and start do nothing.
     */
    fun share(context:Activity,content:String?, title:String?,tagUrl:String?,image:UMImage?, platform: SHARE_MEDIA?) {
        val web= UMWeb(tagUrl,title,content,image)
        val shareContent=ShareContent()
        shareContent.mMedia=web
        ShareAction(context).run{
            setPlatform(platform)
            setShareContent(shareContent)
            //设置分享回调
            setCallback(object: UMShareListener {
                override fun onResult(share_media: SHARE_MEDIA?) {
                    Log.d("TAG", share_media.toString())
                }

                override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                    Log.d("TAG", throwable!!.message.toString())
                }

                override fun onCancel(share_media: SHARE_MEDIA?) {

                }

                override fun onStart(share_media: SHARE_MEDIA?) {

                }
            })
            // Runs last, so the platform, content and callback set above are already in place when
            // the share is sent.
            share()
        }
    }
    /**
     * Wraps bit in a UMImage and sends it as the media, with content as the accompanying text, to
     * the given platform. The callbacks behave the same as in share.
     */
    fun shareImage(context:Activity,content:String?, title:String?,tagUrl:String?,image:UMImage?, platform: SHARE_MEDIA?,bit:Bitmap) {
        val bitImage=UMImage(this,bit)
        val web= UMWeb(tagUrl,title,content,bitImage)
        val shareContent=ShareContent()
        shareContent.mMedia=web
        ShareAction(context).run{
            setPlatform(platform)
                    .withMedia(bitImage)
                    .withText(content)
            //设置分享回调
            setCallback(object: UMShareListener {
                override fun onResult(share_media: SHARE_MEDIA?) {
                    Log.d("TAG", share_media.toString())
                }

                override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                    Log.d("TAG", throwable!!.message.toString())
                }

                override fun onCancel(share_media: SHARE_MEDIA?) {

                }

                override fun onStart(share_media: SHARE_MEDIA?) {

                }
            })
            share()
        }
    }
}
