// Stand-in for Umeng share (com.umeng.socialize): no platform app is installed here, so share() reports
// onStart then onError(platform, "未安装客户端") to the callback on the main looper.
package com.umeng.socialize

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

interface UMShareListener {
    fun onStart(platform: SHARE_MEDIA?)
    fun onResult(platform: SHARE_MEDIA?)
    fun onError(platform: SHARE_MEDIA?, throwable: Throwable?)
    fun onCancel(platform: SHARE_MEDIA?)
}

class ShareContent {
    @JvmField
    var mMedia: Any? = null
}

class ShareAction(private val activity: Activity) {
    private var platform: SHARE_MEDIA? = null
    private var listener: UMShareListener? = null

    fun setPlatform(p: SHARE_MEDIA?) = apply { platform = p }
    /**
     * The content, image and text are dropped here; Umeng's ShareAction keeps them and sends them
     * to the platform.
     */
    fun setShareContent(content: ShareContent) = this
    fun withMedia(image: UMImage) = this
    fun withText(text: String?) = this
    fun setCallback(l: UMShareListener) = apply { listener = l }

    fun share() {
        val p = platform
        Handler(Looper.getMainLooper()).post {
            listener?.onStart(p)
            listener?.onError(p, Throwable("未安装客户端"))
        }
    }
}
