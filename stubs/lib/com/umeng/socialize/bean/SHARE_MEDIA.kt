// Stand-in for Umeng share (com.umeng.socialize.bean): the share platforms the screens offer.
package com.umeng.socialize.bean

enum class SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE, QQ }
