/*
 * Reads a whole file into memory and returns it as single-line Base64, or an empty string on any
 * failure.
 */
package com.example.flyhorse.utils

import android.util.Base64
import java.io.File

object ImageUtils {
    /** The file's bytes as one-line Base64; "" when it cannot be read. */
    fun imageToBase64(path: String): String =
        runCatching { Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP) }.getOrDefault("")
}
