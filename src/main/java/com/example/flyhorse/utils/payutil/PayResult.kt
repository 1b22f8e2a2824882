/*
 * Holds the three entries of a payment result map; any key that is absent comes back as null.
 */
package com.example.flyhorse.utils.payutil

/** Alipay's payment result map. resultStatus "9000" = paid. */
class PayResult(raw: Map<String?, String?>) {
    val resultStatus = raw["resultStatus"]
    val result = raw["result"]
    val memo = raw["memo"]

    override fun toString() = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
