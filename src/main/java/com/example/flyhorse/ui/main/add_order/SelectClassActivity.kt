/*
 * Shows the trips for one line on a chosen day and hands the picked trip back to the previous
 * screen. The intent extras supply the two city names and lineId. A six-column strip of dates from
 * TimeSelectAdapter drives callClass, which replaces the trip list with the result of
 * Api.queryDriver. A calendar popup can rebuild that strip around another day. Picking a trip that
 * has a plate posts event 10027 and closes the screen; picking one without a plate asks for the
 * customer-service phone, which needs the cityCode found earlier from the device location.
 */
package com.example.flyhorse.ui.main.add_order

import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.utils.callPhone
import cn.sinata.xldutils.utils.clickDelay
import com.amap.api.location.AMapLocationListener
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseEvent
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.base.gaode.AMapKit
import com.example.flyhorse.bean.PhoneCheckBean
import com.example.flyhorse.bean.SelectClassBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.ui.adapter.SelectClassAdapter
import com.example.flyhorse.ui.adapter.TimeSelectAdapter
import com.example.flyhorse.utils.BottomBarUtils
import com.example.flyhorse.utils.DateUtil
import com.example.flyhorse.utils.view.CalendarView
import kotlinx.android.synthetic.main.activity_select_class.*
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

class SelectClassActivity : MyBaseActivity() {
    val startCityName by lazy {
        intent.getStringExtra("startCityName")
    }

    val endCityName by lazy {
        intent.getStringExtra("endCityName")
    }

    /**
     * getStringExtra returns null when the extra is absent, and that value goes into the request
     * map unchanged.
     */
    val lineId by lazy {
        intent.getStringExtra("lineId")
    }

    val contentAdapter by lazy {
        SelectClassAdapter()
    }

    val timeSelectAdapter by lazy {
        TimeSelectAdapter()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_select_class)
    }

    override fun initView() {
        setTitleText("选择乘车班次")
        tv_line.text = startCityName
        tv_line_two.text = endCityName
        recycler_view_content.layoutManager = LinearLayoutManager(this)
        recycler_view_content.adapter = contentAdapter
        recycler_view_time.layoutManager = GridLayoutManager(this, 6)
        // The strip starts from the dates getAllDate builds around the current day.
        timeSelectAdapter.data.addAll(timeSelectAdapter.getAllDate(Calendar.getInstance()))
        recycler_view_time.adapter = timeSelectAdapter
        timeSelectAdapter.setOnItemClickListener { view, position ->
            timeSelectAdapter.selectPosition = position
            timeSelectAdapter.notifyDataSetChanged()
            val calendar = timeSelectAdapter.data[position]
            callClass(calendar)
        }
        // Loads the current day's trips before any date is tapped.
        callClass(Calendar.getInstance())

        getCityCode()

        contentAdapter.setOnItemClickListener { view, position ->
            val bean = contentAdapter.data[position]
            if (bean.carLicensePlate.isNullOrEmpty()) {
                //没有车牌号，弹窗提示是否拨打
                callPhoneNet()
            } else {
                // The date is read back from the strip's selected entry, not from the last
                // request. For example, a strip date formatted as yyyy-MM-dd and a startTime of
                // 08:30 give that date, a space, then 08:30.
                val calendar = timeSelectAdapter.data[timeSelectAdapter.selectPosition]
                bean.allTime = DateUtil.getTime("yyyy-MM-dd", calendar.timeInMillis) + " " + bean.startTime
                //直接回退回去
                EventBus.getDefault().post(BaseEvent(10027, gson.toJson(bean)))
                onBackPressed()
            }
        }
    }

    /**
     * 拨打客服电话
     */
    private fun callPhoneNet() {
        // cityCode is filled asynchronously by getCityCode, so it stays empty until the location
        // and the address lookup both finish; until then the request is refused with a toast.
        if (cityCode.isEmpty()) {
            Toast.makeText(this,"资源正在初始化",Toast.LENGTH_SHORT).show()
            return
        }
        val map = getMapByAny()
        map["code"] = cityCode
        callNet(Api.queryCustomerPhone, map) {
            val bean = gson.fromJson(it, PhoneCheckBean::class.java)
            // The first action of the dialog does nothing; the second dials data.scheduling from
            // the response.
            DialogUtil.getDelAndSureDialog(this, "是否需要为您调度车辆？", {}, {
                callPhone(bean.data.scheduling)
            })
        }
    }

    /**
     * 获取cityCode
     */
    var cityCode = ""
    private fun getCityCode() {
        AMapKit.initLocation(this, AMapLocationListener {
            // Any nonzero errorCode leaves cityCode empty, and nothing here retries.
            if (it.errorCode == 0) {
                AMapKit.getAddress(this, it.latitude, it.longitude) { adCode ->
                    cityCode = adCode
                }
            }
        })
    }

    private fun callClass(calendar: Calendar) {
        val map = getMapByAny()
        map["day"] = DateUtil.getTime("yyyy-MM-dd", calendar.timeInMillis)
        map["lineId"] = lineId

        callNet(Api.queryDriver, map) {
            val bean = gson.fromJson(it, SelectClassBean::class.java)
            // The list is cleared before the new data is added, so it shows only the requested
            // day.
            contentAdapter.data.clear()
            contentAdapter.data.addAll(bean.data)
            contentAdapter.notifyDataSetChanged()
        }
    }

    override fun setOnclick() {
        clickDelay(tv_more_time) {
            showTimeSelect()
        }
    }

    /**
     * 选择日期弹窗
     */
    private fun showTimeSelect() {

        val pop = DialogUtil.getPopupwindow(this, R.layout.pop_item_select_time)
        // The centre label is set again after each month step so it always matches the calendar.
        pop.contentView.findViewById<TextView>(R.id.tv_time_center).text =
            pop.contentView.findViewById<CalendarView>(R.id.calendarView).date

        clickDelay(pop.contentView.findViewById(R.id.iv_last_time)) {
            pop.contentView.findViewById<CalendarView>(R.id.calendarView).setLastMonth()
            pop.contentView.findViewById<TextView>(R.id.tv_time_center).text =
                pop.contentView.findViewById<CalendarView>(R.id.calendarView).date
        }

        clickDelay(pop.contentView.findViewById(R.id.iv_next_time)) {
            pop.contentView.findViewById<CalendarView>(R.id.calendarView).setNextMonth()
            pop.contentView.findViewById<TextView>(R.id.tv_time_center).text =
                pop.contentView.findViewById<CalendarView>(R.id.calendarView).date
        }

        pop.contentView.findViewById<CalendarView>(R.id.calendarView).setOnClickDate {
            val split = it.split("-")
            val calendar = Calendar.getInstance()
            // The picked date's middle part is a 1-based month, while Calendar months are 0-based;
            // a middle part of 3 sets month 2, which is March.
            calendar.set(split[0].toInt(), split[1].toInt() - 1, split[2].toInt())
            timeSelectAdapter.data.clear()
            timeSelectAdapter.data.addAll(timeSelectAdapter.getAllDate(calendar))
            timeSelectAdapter.selectPosition = 0
            timeSelectAdapter.notifyDataSetChanged()
            callClass(calendar)
            pop.dismiss()
        }

        clickDelay(pop.contentView.findViewById(R.id.view_back)) {
            pop.dismiss()
        }
        pop.showAsDropDownmain(recycler_view_time, getNavHeight(), 0)
    }

    /**
     * 获取虚拟按键的高度
     */
    fun getNavHeight(): Int {
        // The full navigation bar height minus 10 is returned only when
        // getNavigationBarHeightIfRoom reports 0; a height of 48 gives 38. In every other case the
        // result is 0.
        return if (BottomBarUtils.getInstans().getNavigationBarHeightIfRoom(this) == 0) {
            BottomBarUtils.getInstans().getNavigationBarHeight(this) - 10
        } else {
            0
        }
    }
}
