/*
 * Lists settlement records from Api.queryWithdrawal with CloseRecordAdapter, parsing each response
 * as CloseRecordBean.
 */
package com.example.flyhorse.ui.mine.money_bag

import android.view.View
import com.example.emanagercar.ui.base.BaseRecyclerFragment
import com.example.flyhorse.bean.CloseRecordBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.CloseRecordAdapter

class CloseRecordFragment : BaseRecyclerFragment<CloseRecordBean.DataBean>(CloseRecordAdapter()) {

    override fun pathUrl(): String = Api.queryWithdrawal

    override fun mapObject(): HashMap<String, Any?> {
        val map = getMapByAny()
        // This fragment sends type 1 to the shared endpoint; IncomeCommitDetailActivity uses the
        // same endpoint, bean and adapter with type 2.
        map.put("type",1)
        return map
    }

    override fun mapString(): HashMap<String, String>? = null

    override fun initView() {

    }

    /**
     * Tapping a row does nothing.
     */
    override fun onItemClick(view: View?, position: Int) {}

    override fun getDatas(json: String): List<CloseRecordBean.DataBean> {
        return gson.fromJson(json, CloseRecordBean::class.java).data
    }
}
