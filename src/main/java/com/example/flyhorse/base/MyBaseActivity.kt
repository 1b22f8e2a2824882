/*
 * Base activity that puts every screen under a shared title bar and subscribes it to EventBus.
 * onCreate installs the title frame with super.setContentView. The subclass's setContentView()
 * then calls the overridden setContentView(int), which inflates the screen into fl_base_content.
 * Unregistering and dismissing the loading dialog happen in onDestroy.
 */
package com.example.flyhorse.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.amap.api.location.AMapLocationListener
import com.example.flyhorse.R
import com.example.flyhorse.base.gaode.AMapKit
import com.google.gson.Gson
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every screen: a title bar (back, title, tv_Right) over the screen layout. onCreate runs
 * setContentView(), initView() and setOnclick() in that order.
 */
abstract class MyBaseActivity : RxAppCompatActivity() {
    val gson = Gson()
    val mContext: Context get() = this
    /**
     * Looked up again on every access.
     */
    val tv_Right: TextView get() = findViewById(R.id.tv_Right)
    private var loading: Dialog? = null

    abstract fun setContentView()
    abstract fun initView()
    abstract fun setOnclick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must call the superclass version, because the override below would inflate the frame
        // into its own container, which doesn't exist yet.
        super.setContentView(R.layout.activity_base_title)
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        EventBus.getDefault().register(this)
        setContentView()
        initView()
        setOnclick()
    }

    /** The screen layout goes into the container under the title bar. */
    override fun setContentView(layoutResID: Int) {
        // Inflating with a root attaches the layout as a child of the container.
        layoutInflater.inflate(layoutResID, findViewById<ViewGroup>(R.id.fl_base_content))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        dismissDialog()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: BaseEvent?) {
    }

    fun setTitleText(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setRightText(text: String) {
        tv_Right.text = text
        tv_Right.visibility = View.VISIBLE
    }

    fun showTitle(show: Boolean) {
        findViewById<View>(R.id.rl_base_title).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showHeader(show: Boolean) = showTitle(show)

    fun showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    fun showDialog() {
        if (loading == null) loading = AlertDialog.Builder(this).setMessage("加载中...").create()
        // One dialog is reused for every call, and it is not shown while the activity is
        // finishing.
        if (!isFinishing) loading!!.show()
    }

    fun dismissDialog() {
        loading?.dismiss()
    }

    fun addFragment(fragment: Fragment, containerId: Int) {
        supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
    }

    fun clickDelay(view: View, action: () -> Unit) = view.setOnClickListener { action() }

    /** Asks for new fixes; AMapKit stores each one as MyApplication's location. */
    fun startLocation() {
        // The activity is a LifecycleOwner, so AMapKit stops this client when the activity is
        // destroyed.
        AMapKit.initLocation(this, AMapLocationListener { })
    }
}
