/*
 * Keeps the logged-in driver in two static fields and mirrors it to the private preferences file
 * "flyhorse" under the key "user" as Gson JSON. saveUserInfo fills the fields and then writes,
 * load (called from MyApplication.onCreate) rebuilds the fields from the stored JSON, and clear
 * empties both. All three reach the file through MyApplication.getInstance(), so that instance
 * must exist before any of them runs.
 */
package com.example.flyhorse.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.flyhorse.base.MyApplication;
import com.example.flyhorse.bean.UserInfoBean;
import com.google.gson.Gson;

public class Cache {
    /** The logged-in driver; kept in SharedPreferences "flyhorse" so a session survives a restart. */
    public static class CacheKey {
        public static String userId = "";
        public static UserInfoBean userInfo;

        public static String getUserId() { return userId; }

        public static UserInfoBean getUserInfo() { return userInfo; }

        public static void saveUserInfo(UserInfoBean info) {
            set(info);
            // The fields are set before the asynchronous write, so readers in this process see the
            // new driver at once; a null info throws in set before anything is written.
            prefs().edit().putString("user", new Gson().toJson(info)).apply();
        }

        /** Reads the stored session (MyApplication.onCreate). */
        public static void load() {
            String json = prefs().getString("user", null);
            if (json == null) clearFields(); else set(new Gson().fromJson(json, UserInfoBean.class));
        }

        /** Logout. */
        public static void clear() {
            clearFields();
            // Clears every key in the "flyhorse" file, not only "user".
            prefs().edit().clear().apply();
        }

        private static void set(UserInfoBean info) {
            userInfo = info;
            userId = String.valueOf(info.getId());
        }

        private static void clearFields() {
            userId = "";
            userInfo = null;
        }

        private static SharedPreferences prefs() {
            return MyApplication.getInstance().getSharedPreferences("flyhorse", Context.MODE_PRIVATE);
        }
    }
}
