// Stand-in for cn.sinata.xldutils (activitys.DialogActivity): an activity that shows setContentLayout() as a
// full-width dialog without a title, closing on a touch outside, then calls initView().
package cn.sinata.xldutils.activitys

import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity

abstract class DialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(setContentLayout())
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setFinishOnTouchOutside(true)
        initView()
    }

    abstract fun setContentLayout(): Int

    open fun initView() {}
}
