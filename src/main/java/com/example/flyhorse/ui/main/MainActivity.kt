/*
 * Home list of the driver's orders, built on BaseRecyclerActivity. It supplies the queryOrderList
 * path, the uid map, an OrderListBean parser and a MainAdapter. It also inflates view_main_entry
 * as a header whose entries each start one screen. Logout clears the cache, stops push and returns
 * to LoginActivity. Because orders change elsewhere, every return to this screen after the first
 * reloads the list.
 */
package com.example.flyhorse.ui.main

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.MyApplication
import com.example.flyhorse.bean.OrderListBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.createView
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.MainAdapter
import com.example.flyhorse.ui.main.add_order.AddCityOrderActivity
import com.example.flyhorse.ui.mine.AcountSafeActivity
import com.example.flyhorse.ui.mine.ChangeCarActivity
import com.example.flyhorse.ui.mine.DriverAttestationActivity
import com.example.flyhorse.ui.mine.FeedbackRemarkActivity
import com.example.flyhorse.ui.mine.LineClassManagerActivity
import com.example.flyhorse.ui.mine.MineEvalActivity
import com.example.flyhorse.ui.mine.MineEventActivity
import com.example.flyhorse.ui.mine.QrCodeActivity
import com.example.flyhorse.ui.mine.ShareActivity
import com.example.flyhorse.ui.mine.money_bag.MineIncomeActivity
import com.example.flyhorse.ui.pub.LoginActivity
import com.example.flyhorse.utils.Cache.CacheKey
import kotlinx.android.synthetic.main.view_main_entry.*
import org.jetbrains.anko.startActivity

/** Home: the driver's orders (MainAdapter opens each by type and state), with entries to the other screens on top. */
class MainActivity : BaseRecyclerActivity<OrderListBean.DataBean>() {
    /**
     * Only the data list of the parsed body becomes rows.
     */
    override fun getDatas(json: String): List<OrderListBean.DataBean> = gson.fromJson(json, OrderListBean::class.java).data

    override fun pathUrl(): String = Api.queryOrderList

    override fun mapObject(): HashMap<String, Any?> = getMapByAny()

    /**
     * Creates a new MainAdapter on every call, unlike the lazily kept adapter in CardListActivity.
     */
    override fun getAdapter(): BaseRvAdapter<OrderListBean.DataBean> = MainAdapter()

    override fun getlayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun initView() {
        setTitleText("我的订单")
        // setOnclick finds its tv_entry_* views inside this header, so the header must be attached
        // before they are looked up.
        addTopView(createView(R.layout.view_main_entry, this))
    }

    override fun setOnclick() {
        // Each entry only starts its screen, and home stays on the back stack beneath it.
        tv_entry_add_order.setOnClickListener { startActivity<AddCityOrderActivity>() }
        tv_entry_income.setOnClickListener { startActivity<MineIncomeActivity>() }
        tv_entry_safe.setOnClickListener { startActivity<AcountSafeActivity>() }
        tv_entry_car.setOnClickListener { startActivity<ChangeCarActivity>() }
        tv_entry_attestation.setOnClickListener { startActivity<DriverAttestationActivity>() }
        tv_entry_qr_code.setOnClickListener { startActivity<QrCodeActivity>() }
        tv_entry_share.setOnClickListener { startActivity<ShareActivity>() }
        tv_entry_line.setOnClickListener { startActivity<LineClassManagerActivity>() }
        tv_entry_feedback.setOnClickListener { startActivity<FeedbackRemarkActivity>() }
        tv_entry_eval.setOnClickListener { startActivity<MineEvalActivity>() }
        tv_entry_event.setOnClickListener { startActivity<MineEventActivity>() }
        tv_entry_logout.setOnClickListener {
            // The cache is cleared before the login screen starts, so that screen never sees the
            // previous cached values.
            CacheKey.clear()
            // Push is stopped as well, since pushes also change orders (see onResume).
            MyApplication.stopPush()
            startActivity<LoginActivity>()
            // Finishing removes home from the back stack, so Back on the login screen does not
            // return here.
            finish()
        }
    }

    /**
     * Left empty because MainAdapter handles row taps itself.
     */
    override fun setOnItemClickListener(view: View?, position: Int) {
    }

    /**
     * False until the first onResume, which follows onCreate's initial load.
     */
    private var resumed = false

    /** Orders change on other screens and by pushes: reload when coming back (the first load runs in onCreate). */
    override fun onResume() {
        super.onResume()
        // For example, after opening and finishing an order, resumed is true and callRefresh
        // reloads the list. On first launch nothing extra runs.
        if (resumed) callRefresh()
        resumed = true
    }
}
