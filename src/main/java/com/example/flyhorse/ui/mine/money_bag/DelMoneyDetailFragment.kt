/*
 * Lists deduction entries from Api.queryPenalties with DelMoneyDetailAdapter, sending only the
 * common map from getMapByAny and taking the data list of each DelMoneyDetailBean response.
 */
package com.example.flyhorse.ui.mine.money_bag

import android.view.View
import com.example.emanagercar.ui.base.BaseRecyclerFragment
import com.example.flyhorse.bean.DelMoneyDetailBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.DelMoneyDetailAdapter

class DelMoneyDetailFragment:BaseRecyclerFragment<DelMoneyDetailBean.DataBean>(DelMoneyDetailAdapter()) {
    override fun pathUrl(): String = Api.queryPenalties

    override fun mapObject(): HashMap<String, Any?> =  getMapByAny()

    override fun mapString(): HashMap<String, String>? = null

    override fun initView() {}

    /**
     * Rows are display-only; tapping one has no effect.
     */
    override fun onItemClick(view: View?, position: Int) {}

    override fun getDatas(json: String): List<DelMoneyDetailBean.DataBean> {
        return gson.fromJson(json,DelMoneyDetailBean::class.java).data
    }
}
