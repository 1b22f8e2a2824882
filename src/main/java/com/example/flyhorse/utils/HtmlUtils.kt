/*
 * Turns an HTML string into styled text in legacy mode; null gives empty text.
 */
package com.example.flyhorse.utils

import androidx.core.text.HtmlCompat

object HtmlUtils {
    fun getTextFromHtml(html: String?): CharSequence = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
