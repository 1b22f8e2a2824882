// Stand-in for cn.sinata.xldutils (utils): Toast.create(ctx).show(text) shows an Android toast; Md5 hashes text.
package cn.sinata.xldutils.utils

import android.content.Context
import java.security.MessageDigest

class Toast private constructor(private val context: Context) {
    fun show(text: CharSequence) = android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show()

    companion object {
        @JvmStatic
        fun create(context: Context) = Toast(context)
    }
}

object Md5 {
    /** Lower-case hex MD5 of the UTF-8 text. */
    @JvmStatic
    fun getMd5Value(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
