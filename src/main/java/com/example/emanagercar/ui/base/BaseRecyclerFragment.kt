/*
 * Base fragment for a pull-to-refresh, load-more list that is fed by one paged request.
 * onViewCreated wires the adapter, click forwarding and both gestures, runs initView() and then
 * the first refresh. Every load goes through load(), which merges the subclass's parameters, calls
 * callNet and turns the reply into rows with getDatas().
 */
package com.example.emanagercar.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.netUtls.callNet
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** Paged list (pageNum from 1, size 10); fewer than 10 rows means no more data. */
abstract class BaseRecyclerFragment<T>(val adapter: BaseRvAdapter<T>) : Fragment() {
    val gson = Gson()
    /**
     * Holds the last page that loaded successfully. It moves only on a successful reply, so a
     * failed load-more asks for the same page again.
     */
    var page = 1

    abstract fun pathUrl(): String
    abstract fun mapObject(): HashMap<String, Any?>
    abstract fun mapString(): HashMap<String, String>?
    abstract fun initView()
    abstract fun onItemClick(view: View?, position: Int)
    abstract fun getDatas(json: String): List<T>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_base_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rv = view.findViewById<RecyclerView>(R.id.rv_base)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        adapter.setOnItemClickListener { v, position -> onItemClick(v, position) }
        val srl = view.findViewById<SmartRefreshLayout>(R.id.srl_base)
        srl.setOnRefreshListener { callRefresh() }
        srl.setOnLoadMoreListener { load(page + 1) }
        initView()
        callRefresh()
    }

    fun callRefresh() = load(1)

    private fun load(p: Int) {
        // Skips the request once the view is gone; the reply callbacks reuse this root instead of
        // looking up view again.
        val root = view ?: return
        val srl = root.findViewById<SmartRefreshLayout>(R.id.srl_base)
        val map = mapObject()
        // mapString() entries overwrite same-named mapObject() keys, and size and pageNum then
        // overwrite both.
        mapString()?.let { map.putAll(it) }
        map["size"] = 10
        map["pageNum"] = p
        callNet(root.context, pathUrl(), map, {
            val list = getDatas(it)
            page = p
            if (p == 1) adapter.data.clear()
            adapter.data.addAll(list)
            adapter.notifyDataSetChanged()
            root.findViewById<View>(R.id.tv_base_empty).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
            if (p == 1) srl.finishRefresh() else srl.finishLoadMore()
            // Example: page 3 returns 7 rows, and 7 < 10 turns load-more off; a full page of 10
            // keeps it on.
            srl.setNoMoreData(list.size < 10)
        }, {
            // On failure the rows and page stay as they were, and both calls stop whichever
            // spinner is running.
            srl.finishRefresh()
            srl.finishLoadMore()
        })
    }
}
