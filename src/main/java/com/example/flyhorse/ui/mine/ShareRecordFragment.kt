/*
 * Shows a list of invite records from Api.getInviteList, giving the base recycler fragment the
 * endpoint, a request map with the type field, and a Gson parser for ShareRecordBean.
 */
package com.example.flyhorse.ui.mine

import android.view.View
import com.example.emanagercar.ui.base.BaseRecyclerFragment
import com.example.flyhorse.bean.ShareRecordBean
import com.example.flyhorse.bean.ShareRecordBeanData
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.ShareRecordAdapter

/**
 * 分享 or 推广记录
 */
class ShareRecordFragment : BaseRecyclerFragment<ShareRecordBeanData>(ShareRecordAdapter()) {
    /**
     * Sent as the request's type field; it is read only when mapObject builds the map, so set it
     * before that happens.
     */
    var type: Int = 1

    override fun pathUrl(): String
            = Api.getInviteList

    override fun mapObject(): HashMap<String, Any?> {
        var map = getMapByAny()
        map.put("type", type)
        return map
    }

    override fun mapString(): HashMap<String, String>?
            = null

    override fun initView() {

    }

    override fun onItemClick(view: View?, position: Int) {

    }

    /**
     * Throws if the parsed response has a null data field, because of the non-null assertion.
     */
    override fun getDatas(json: String): MutableList<ShareRecordBeanData>
            = gson.fromJson(json, ShareRecordBean::class.java).data!!

}
