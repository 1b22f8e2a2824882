/*
 * Driver profile form held in public mutable fields. getSexStr tests for null first because sex ==
 * 1 unboxes the Integer; 2 gives the second label, and -1 or null gives an empty string.
 */
package com.example.flyhorse.bean;

// Java so callers get platform types (name.length and nullable assignment) and both sexStr / getSexStr().
public class DriverBean {
    public String name, idCard, idCardImgUrl1, idCardImgUrl2, driveCardImgUrl, networkCarlssueImg, headImgUrl,
            driverContactAddress, driverContactAddress_, phone, password, taxiAptitudeCard, type, getDriverLicenseDate;
    // the business city until one is chosen
    public String placeOfPractice = "四川省,凉山彝族自治州,西昌市", placeOfEmployment = "513401";
    public Integer sex = -1; // -1 not chosen, 1 男, 2 女

    public String getSexStr() {
        return sex == null ? "" : sex == 1 ? "男" : sex == 2 ? "女" : "";
    }
}
