/*
 * Builds QR code bitmaps with ZXing. createQRCodeBitmap encodes the text at the requested size,
 * and createQRImage reuses it to make a square code and paints a logo into its middle.
 */
package com.example.flyhorse.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeUtil {
    /** Black-on-white QR code of [content]; null when there is nothing to encode. */
    fun createQRCodeBitmap(content: String?, width: Int, height: Int): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        return try {
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            val m = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            // Row-major order: index it maps to x = it % width and y = it / width, the same layout
            // setPixels reads with stride width.
            val px = IntArray(width * height) { if (m[it % width, it / width]) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { setPixels(px, 0, width, 0, 0, width, height) }
        } catch (e: WriterException) {
            null
        }
    }

    /** Square QR code with the [logoRes] picture drawn over its centre (a fifth of its side). */
    fun createQRImage(content: String?, size: Int, logoRes: Int, context: Context): Bitmap? {
        val qr = createQRCodeBitmap(content, size, size) ?: return null
        // If the logo resource does not decode, the plain code is returned.
        val logo = BitmapFactory.decodeResource(context.resources, logoRes) ?: return qr
        // a is the inset on each side. For size 500, a = 200, so the logo is scaled into the
        // square from 200 to 300, which is 100 pixels wide.
        val a = size * 2 / 5
        Canvas(qr).drawBitmap(logo, null, Rect(a, a, size - a, size - a), null)
        return qr
    }
}
