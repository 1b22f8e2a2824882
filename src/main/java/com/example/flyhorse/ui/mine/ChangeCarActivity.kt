/*
 * Shows the user's current car with its review status, and opens AddCarActivity to add or replace
 * one. callcarAll resets the status label, queries Api.queryMyCar, then either hides the
 * current-car row or fills it and sets the label from authState. It runs from initView and again
 * on each event with code 10005, so the screen refreshes in place.
 */
package com.example.flyhorse.ui.mine

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.textColor
import cn.sinata.xldutils.utils.visible
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.bean.MyCarBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.ChangeCarAdapter
import org.jetbrains.anko.startActivity

class ChangeCarActivity : MyBaseActivity() {

    val adapter: ChangeCarAdapter by lazy { ChangeCarAdapter() }

    override fun setContentView() {
        setContentView(R.layout.activity_change_car)
    }

    override fun initView() {
        setTitleText("更换车辆")
        findViewById<RecyclerView>(R.id.rcy_car).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_car).adapter = adapter
        callcarAll()

    }

    private fun callcarAll() {
        // The label is reset first (empty, visible, color_F07207) because the branches below
        // change it only for some states, and a state-2 refresh must undo an earlier gone().
        findViewById<TextView>(R.id.tv_statue).text=""
        findViewById<TextView>(R.id.tv_statue).visible()
        findViewById<TextView>(R.id.tv_statue).textColor(this, R.color.color_F07207)
        callNet(this, Api.queryMyCar, getMapByAny()) {
            val bean = gson.fromJson(it, MyCarBean::class.java)
            // A null or empty car string counts as no car: the row is hidden and the button reads
            // "add car".
            if (bean.data.car.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.ll_car_now).gone()
                findViewById<TextView>(R.id.tv_add_car).text = "添加车辆"
            } else {
                findViewById<TextView>(R.id.tv_car_info).text = bean.data.car
                findViewById<LinearLayout>(R.id.ll_car_now).visible()
                findViewById<TextView>(R.id.tv_add_car).text = "更换车辆"

                // authState is compared as a string: "1" shows in-review text, "2" hides the
                // label, "4" shows rejected text in color_F3F4F5. Any other value leaves the reset
                // label.
                when (bean.data.authState) {
                    "1" -> {
                        findViewById<TextView>(R.id.tv_statue).text = "审核中"

                    }
                    "2" -> {
                        findViewById<TextView>(R.id.tv_statue).gone()
                    }
                    "4" -> {
                        findViewById<TextView>(R.id.tv_statue).text="审核未通过"
                        findViewById<TextView>(R.id.tv_statue).textColor(this, R.color.color_F3F4F5)

                    }
                }

            }

        }
    }

    override fun setOnclick() {
        findViewById<TextView>(R.id.tv_add_car).setOnClickListener {
            startActivity<AddCarActivity>()

        }
    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        // The event is force-unwrapped, so it must be non-null. Only code 10005 triggers a reload.
        when (event!!.code) {
            10005 -> {
                callcarAll()
            }
        }
    }
}
