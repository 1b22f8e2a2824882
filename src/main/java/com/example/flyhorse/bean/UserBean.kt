/*
 * Response wrapper whose data is one UserInfoBean, with all of its defaults when built bare.
 */
package com.example.flyhorse.bean

class UserBean(val data: UserInfoBean = UserInfoBean())
