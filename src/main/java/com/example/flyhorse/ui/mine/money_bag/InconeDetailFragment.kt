/*
 * Lists activity income entries from Api.queryActivityIncome with ImcomeDetailAdapter, sending
 * only the common map from getMapByAny and reading the data list out of each InComeDetailBean
 * response.
 */
package com.example.flyhorse.ui.mine.money_bag

import android.view.View
import com.example.emanagercar.ui.base.BaseRecyclerFragment
import com.example.flyhorse.bean.InComeDetailBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.ImcomeDetailAdapter

class InconeDetailFragment : BaseRecyclerFragment<InComeDetailBean.DataBean>(ImcomeDetailAdapter()) {
    override fun pathUrl(): String = Api.queryActivityIncome

    override fun mapObject(): HashMap<String, Any?> {
        return getMapByAny()
    }

    override fun mapString(): HashMap<String, String>? {
        return null
    }

    override fun initView() {

    }

    /**
     * Tapping a row has no effect.
     */
    override fun onItemClick(view: View?, position: Int) {
    }

    override fun getDatas(json: String): List<InComeDetailBean.DataBean> {
        return gson.fromJson(json, InComeDetailBean::class.java).data
    }
}
