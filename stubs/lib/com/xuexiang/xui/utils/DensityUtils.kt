// Stand-in for XUI (com.xuexiang.xui.utils.DensityUtils): dp to px with the system display metrics.
package com.xuexiang.xui.utils

import android.content.res.Resources

object DensityUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
