package com.example.flyhorse.utils.view

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** Footer of every SmartRefreshLayout (MyApplication): pulling it up loads the next page; it says when there is no more. */
class LoadMoreFooter(context: Context) : SimpleComponent(TextView(context).apply { gravity = Gravity.CENTER }), RefreshFooter {
    private var noMore = false

    private fun show(loading: Boolean) {
        (mWrappedView as TextView).text = if (noMore) "没有更多数据了" else if (loading) "正在加载…" else "上拉加载更多"
    }

    override fun onStateChanged(layout: RefreshLayout, old: RefreshState, new: RefreshState) = show(new == RefreshState.Loading)

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        noMore = noMoreData
        show(false)
        return true
    }
}
