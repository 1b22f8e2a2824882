/*
 * Lists the orders tied to the intent's orderId so the user can pick passengers, then starts a
 * reassignment for the picked ones. BaseRecyclerActivity drives the list through pathUrl,
 * mapObject, getDatas, getAdapter and getlayoutManager. The confirm button reads the selection
 * back from the same selectAdapter and queries the reassignment fee. With no fee it opens
 * ReassignActivity at once; otherwise a confirm dialog must be accepted first.
 */
package com.example.flyhorse.ui.to_city

import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sinata.xldutils.utils.clickDelay

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.bean.OrderCityBean
import com.example.flyhorse.bean.RessignBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.createView
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.ui.adapter.SelectPeopleAdapter
import com.example.flyhorse.ui.main.ReassignActivity

import kotlinx.android.synthetic.main.view_btn_sure.view.*

import org.jetbrains.anko.startActivity

class SelectPeopleActivity : BaseRecyclerActivity<OrderCityBean.CityDataBean>() {
    /**
     * Read from the launching intent on first access; getStringExtra yields null when the extra is
     * missing.
     */
    val orderType by lazy {
        intent.getStringExtra("orderType")
    }
    val orderId by lazy {
        intent.getStringExtra("orderId")
    }
    val money by lazy {
        intent.getStringExtra("money")
    }

    /**
     * A single instance serves both the base list and the confirm handler, so the handler sees the
     * rows the user selected.
     */
    val selectAdapter: SelectPeopleAdapter by lazy {
        SelectPeopleAdapter()
    }

    /**
     * Parses the raw response as OrderCityBean and keeps only data.orders as list rows.
     */
    override fun getDatas(outPut: String): MutableList<OrderCityBean.CityDataBean> {
        return gson.fromJson(outPut, OrderCityBean::class.java).data.orders
    }

    override fun pathUrl(): String {
        return Api.queryCityOrderInfo
    }

    /**
     * List query parameters are the getMapByAny base map plus the intent's orderId.
     */
    override fun mapObject(): HashMap<String, Any?> {
        return getMapByAny().apply {
            put("orderId", orderId)
        }
    }

    override fun getAdapter(): BaseRvAdapter<OrderCityBean.CityDataBean> {
        return selectAdapter
    }

    override fun getlayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this@SelectPeopleActivity)
    }

    override fun initView() {
        setTitleText("选择乘客")
        val view = createView(R.layout.view_btn_sure, this)
        addMainBottomViewSimple(view)
        view.tv_sure_view.clickDelay {
            // Shows a toast and returns when nothing is selected, so no fee query goes out with
            // empty ids.
            if (selectAdapter.selectIds().isNullOrEmpty()) {
                Toast.makeText(this@SelectPeopleActivity, "请选择乘客", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }
            val pram = getMapByAny().apply {
                // The selected ids, not the intent's orderId, go under the orderId key.
                put("orderId", selectAdapter.selectIds())
                put("orderType", orderType)
            }
            callNet(Api.queryReassignMoney, pram) {
                gson.fromJson(it, RessignBean::class.java).apply {
                    // A non-empty amount is a reassignment fee the user has to confirm first
                    if (data.amount.isNullOrEmpty()) {
                        startActivity<ReassignActivity>(
                            "orderId" to selectAdapter.selectIds(),
                            "orderType" to orderType
                        )
                        // finish removes this screen from the back stack, so going back from
                        // ReassignActivity skips it.
                        finish()
                    } else
                        DialogUtil.getDelAndSureDialog(
                            this@SelectPeopleActivity,
                            "现在改派将收取${data.amount}元改派费，您是否要进行改派？",
                            {},
                            {
                                // Runs only from the dialog's confirm callback and passes the fee
                                // on as money; the cancel callback does nothing.
                                startActivity<ReassignActivity>(
                                    "orderId" to selectAdapter.selectIds(),
                                    "orderType" to orderType,
                                    "money" to data.amount.toString()
                                )
                                finish()
                            }
                        )
                }

            }


        }
    }

    /**
     * No row-tap action is wired in this activity.
     */
    override fun setOnItemClickListener(view: View?, position: Int) {
    }

    override fun setOnclick() {
    }
}
