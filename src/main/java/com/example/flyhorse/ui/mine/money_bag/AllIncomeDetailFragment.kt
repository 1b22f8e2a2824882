/*
 * Lists total revenue entries from Api.queryTotalRevenue, sending only the common request map from
 * getMapByAny and parsing each response into AllIncomeDetailBean data rows for
 * AllIncomeDetailAdapter.
 */
package com.example.flyhorse.ui.mine.money_bag

import android.view.View
import com.example.emanagercar.ui.base.BaseRecyclerFragment
import com.example.flyhorse.bean.AllIncomeDetailBean
import com.example.flyhorse.bean.AllIncomeDetailBean.DataBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.AllIncomeDetailAdapter

 class AllIncomeDetailFragment:BaseRecyclerFragment<DataBean>(AllIncomeDetailAdapter()){
    override fun pathUrl(): String = Api.queryTotalRevenue

    override fun mapObject(): HashMap<String, Any?> =  getMapByAny()

    override fun mapString(): HashMap<String, String>? = null

    override fun initView() {

    }

    /**
     * Rows are display-only; tapping one does nothing.
     */
    override fun onItemClick(view: View?, position: Int) {}

    override fun getDatas(json: String): List<DataBean>{
        return gson.fromJson(json, AllIncomeDetailBean::class.java).data
    }

}
