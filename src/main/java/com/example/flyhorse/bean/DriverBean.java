package com.example.flyhorse.bean;

// Java so callers get platform types (name.length and nullable assignment) and both sexStr / getSexStr().
public class DriverBean {
    public String name, idCard, idCardImgUrl1, idCardImgUrl2, driveCardImgUrl, networkCarlssueImg, headImgUrl,
            driverContactAddress, driverContactAddress_, placeOfPractice = "", placeOfEmployment, phone, password,
            taxiAptitudeCard, type, getDriverLicenseDate;
    public Integer sex = -1; // -1 not chosen, 1 男, 2 女

    public String getSexStr() {
        return sex == null ? "" : sex == 1 ? "男" : sex == 2 ? "女" : "";
    }
}
