/*
 * Lists the driver's bank cards on top of BaseRecyclerActivity. It supplies the queryBankCard
 * path, the uid parameter map, a parser for the data list and a CardListAdapter. The right title
 * button opens AddCardActivity.
 */
package com.example.flyhorse.ui.card

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.bean.CardListBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.CardListAdapter
import org.jetbrains.anko.startActivity

/** Bank cards of the driver (from AcountSafeActivity); delete and edit are in CardListAdapter. */
class CardListActivity : BaseRecyclerActivity<CardListBean.DataBean>() {
    /**
     * Lazy, so every getAdapter call returns the same instance.
     */
    val cardAdapter: CardListAdapter by lazy { CardListAdapter() }

    /**
     * Only the data list of the parsed body becomes rows.
     */
    override fun getDatas(json: String): List<CardListBean.DataBean> =
        gson.fromJson(json, CardListBean::class.java).data

    override fun pathUrl(): String = Api.queryBankCard

    override fun mapObject(): HashMap<String, Any?> = getMapByAny()

    override fun getAdapter(): BaseRvAdapter<CardListBean.DataBean> = cardAdapter

    override fun getlayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun initView() {
        setTitleText("银行卡")
        setRightText("添加银行卡")
    }

    override fun setOnclick() {
        tv_Right.setOnClickListener { startActivity<AddCardActivity>() }
    }

    override fun setOnItemClickListener(view: View?, position: Int) {
    }

    /**
     * Stays false until the first onResume has run.
     */
    private var resumed = false

    /** Back from adding or editing a card: reload the list (the first load runs in onCreate). */
    override fun onResume() {
        super.onResume()
        // On first launch the flag is still false, so the initial load is not repeated. Every
        // later return, such as after AddCardActivity finishes, calls callRefresh.
        if (resumed) callRefresh()
        resumed = true
    }
}
