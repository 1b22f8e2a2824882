/*
 * Shows the withdrawal detail list as a full activity rather than a fragment. It gives its base
 * recycler activity the queryWithdrawal endpoint, a request map with type 2, a vertical
 * LinearLayoutManager and a CloseRecordAdapter. It shares the endpoint, bean and adapter with
 * CloseRecordFragment, which sends type 1 instead.
 */
package com.example.flyhorse.ui.mine.money_bag

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.bean.CloseRecordBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.CloseRecordAdapter

class IncomeCommitDetailActivity : BaseRecyclerActivity<CloseRecordBean.DataBean>() {
    override fun getDatas(json: String): MutableList<CloseRecordBean.DataBean>
            = gson.fromJson(json, CloseRecordBean::class.java).data

    override fun pathUrl(): String = Api.queryWithdrawal

    override fun mapObject(): HashMap<String, Any?> {
        val map = getMapByAny()
        map.put("type", 2)
        return map
    }

    override fun getAdapter(): BaseRvAdapter<CloseRecordBean.DataBean>
            = closeAdapter

    /**
     * Created once on first access, so every getAdapter call returns the same adapter instance.
     */
    val closeAdapter: CloseRecordAdapter by lazy { CloseRecordAdapter() }

    override fun getlayoutManager(): RecyclerView.LayoutManager
            = LinearLayoutManager(this)

    override fun initView() {
        setTitleText("提现明细")
    }

    override fun setOnItemClickListener(view: View?, position: Int) {

    }

    override fun setOnclick() {

    }
}
