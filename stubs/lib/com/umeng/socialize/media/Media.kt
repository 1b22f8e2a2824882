// Stand-in for Umeng share (com.umeng.socialize.media): the shared image (drawable id or Bitmap) and web card.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, val source: Any)

class UMWeb(val url: String?, val title: String?, val description: String?, val thumb: UMImage?)
