/*
 * Validates phone, ID card and bank card numbers with regexes, plus the check arithmetic each
 * format carries; isLegalId also uses the strict birth-date parse in isPastDate.
 */
package com.example.flyhorse.utils

import java.text.SimpleDateFormat
import java.util.Locale

object PhoneCheckUtil {
    /** Mainland mobile number: 11 digits starting with 13–19. */
    fun phoneCheck(phone: String) = Regex("^1[3-9]\\d{9}$").matches(phone)

    /** ID card number: 18 digits (the last may be X) with a real birth date and the ISO 7064 MOD 11-2
     *  check digit, or the old 15-digit form with a real birth date. */
    fun isLegalId(id: String): Boolean {
        val s = id.uppercase()
        if (Regex("^\\d{15}$").matches(s)) return isPastDate("19" + s.substring(6, 12))
        if (!Regex("^\\d{17}[\\dX]$").matches(s) || !isPastDate(s.substring(6, 14))) return false
        // The weight for position i is 2^(17-i) mod 11. Example 110105199003071239: the weighted
        // sum is 190, and 190 mod 11 = 3; index 3 of the lookup string is '9', so the number
        // passes, while the same body ending in 0 fails.
        val sum = (0..16).sumOf { (s[it] - '0') * ((1 shl (17 - it)) % 11) }
        return "10X98765432"[sum % 11] == s[17]
    }

    private fun isPastDate(yyyyMMdd: String) = try {
        val f = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        // Non-lenient, so an impossible date such as 19900231 throws instead of rolling over into
        // March.
        f.isLenient = false
        f.parse(yyyyMMdd)!!.time <= System.currentTimeMillis()
    } catch (e: Exception) {
        false
    }

    /** Bank card number: 13–19 digits passing the Luhn check. */
    fun checkBankCard(no: String): Boolean {
        if (!Regex("^\\d{13,19}$").matches(no)) return false
        var sum = 0
        no.reversed().forEachIndexed { i, c ->
            val d = (c - '0') * (i % 2 + 1)
            sum += d / 10 + d % 10
        }
        return sum % 10 == 0
    }
}
