/*
 * Reads an authorisation result map into fields and pulls single values out of its result string.
 */
package com.example.flyhorse.utils.payutil

/** Alipay's authorisation result map; result is "key=value&…", whose values are quoted when [removeBrackets] is set. */
class AuthResult(raw: Map<String?, String?>, private val removeBrackets: Boolean) {
    val resultStatus = raw["resultStatus"]
    val result = raw["result"]
    val memo = raw["memo"]
    val resultCode = value("result_code")
    val alipayOpenId = value("alipay_open_id")
    val authCode = value("auth_code")

    private fun value(key: String): String? {
        // Takes the first "&"-separated part that starts with "key=" and keeps the text after its
        // first "="; a null result or a missing key gives null.
        val v = result?.split("&")?.firstOrNull { it.startsWith("$key=") }?.substringAfter("=")
        return if (removeBrackets) v?.removeSurrounding("\"") else v
    }

    override fun toString() = "authCode={$authCode}; resultStatus={$resultStatus}; memo={$memo}; result={$result}"
}
