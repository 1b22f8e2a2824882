/*
 * Holds the driver profile fields, each with a default, so a bare instance has id 0, an empty
 * phone and zero balances. sexStr turns the numeric sex code into a label.
 */
package com.example.flyhorse.bean

class UserInfoBean(
    val id: Int = 0, val phone: String = "", val name: String? = null, val idCard: String? = null,
    val idCardImgUrl1: String? = null, val idCardImgUrl2: String? = null, val driveCardImgUrl: String? = null,
    val networkCarlssueImg: String? = null, val sex: Int = 0, val getDriverLicenseDate: String? = null,
    val authState: String = "", val avatar: String? = null, val driverContactAddress_: String = "",
    val placeOfEmployment: String? = null, val taxiAptitudeCard: String? = null, val qrCode: String? = null,
    val balance: Double = 0.0, val laveBusinessMoney: Double = 0.0, val businessMoney: Double = 0.0
) {
    /**
     * Code 1 gives 男 and code 2 gives 女. Any other value, including the default 0, gives an empty
     * string.
     */
    val sexStr get() = when (sex) { 1 -> "男"; 2 -> "女"; else -> "" }
}
