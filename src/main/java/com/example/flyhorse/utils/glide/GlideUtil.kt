/*
 * Loads an image URL into a view with Glide; the image is circle-cropped when type is 0 and left
 * uncropped for any other value.
 */
package com.example.flyhorse.utils.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideUtil {
    /** type 0: round (circle crop), otherwise plain. */
    fun load(context: Context, url: String?, imageView: ImageView, type: Int) {
        val request = Glide.with(context).load(url)
        (if (type == 0) request.circleCrop() else request).into(imageView)
    }
}
