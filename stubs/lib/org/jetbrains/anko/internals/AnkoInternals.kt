// Stand-in for Anko (org.jetbrains.anko.internals): builds the intent behind startActivity.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    /** Extras: String, Int, Long, Double, Boolean and other Serializable or Parcelable values; nulls are left out. */
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            // Other value types are skipped silently here; Anko throws for them.
            if (value is Serializable) intent.putExtra(key, value) else if (value is Parcelable) intent.putExtra(key, value)
        }
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }
}
