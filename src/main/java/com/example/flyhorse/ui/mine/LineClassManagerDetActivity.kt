/*
 * Lists the shifts of one line for a chosen day, with a horizontal strip of dates above the list
 * for switching days. The line id and starting date arrive as intent extras, and mapObject sends
 * both with each request. Tapping a date updates time and the list adapter's calendar, then calls
 * callRefresh.
 */
package com.example.flyhorse.ui.mine

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sinata.xldutils.utils.textColor

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRecyclerActivity
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.bean.LineClassBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.createView
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.LineClassAdapter
import com.example.flyhorse.ui.adapter.TimeSelectMineAdapter
import com.example.flyhorse.utils.DateUtil

import kotlinx.android.synthetic.main.view_line_class.view.*

import java.util.Calendar

class LineClassManagerDetActivity : BaseRecyclerActivity<LineClassBean.DataBean>() {

    /**
     * Read lazily from the intent, so it is null if the caller passed no lineId extra.
     */
    val lineId by lazy { intent.getStringExtra("lineId") }
    /**
     * Defaults to today, but initView replaces it with the time extra, which is null if that extra
     * is absent.
     */
    var time: String? = DateUtil.getTime("yyyy-MM-dd", Calendar.getInstance().timeInMillis)

    val lineClassAdapter: LineClassAdapter by lazy { LineClassAdapter() }
    override fun getDatas(json: String): MutableList<LineClassBean.DataBean> {
        val lineClassBean = gson.fromJson(json, LineClassBean::class.java)
        return lineClassBean.data
    }

    override fun setOnclick() {
    }

    override fun pathUrl(): String {
        return Api.queryLineShiftInfo
    }

    override fun mapObject(): HashMap<String, Any?> {
        val map = getMapByAny()
        map["lineId"] = lineId
        map["time"] = time
        return map
    }

    override fun getAdapter(): BaseRvAdapter<LineClassBean.DataBean> {
        return lineClassAdapter
    }

    override fun getlayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    override fun initView() {
        time = intent.getStringExtra("time")
        setTitleText("线路班次管理")
        val view = createView(R.layout.view_line_class, this)
        addTopView(view)
        view.recycler_view_top.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL, false
        )
        view.recycler_view_top.adapter = timeSelectAdapter
        // Each strip item is a Calendar from getAllDate for the current moment, and the click
        // handler reads it back by position.
        timeSelectAdapter.data.addAll(timeSelectAdapter.getAllDate(Calendar.getInstance()))
        timeSelectAdapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener{
            override fun onItemClick(v: View?, pos: Int) {
                // The highlight is moved first. The date is then stored on the list adapter and,
                // as yyyy-MM-dd, in time, which mapObject reads when callRefresh reloads.
                timeSelectAdapter.selectPosition = pos
                timeSelectAdapter.notifyDataSetChanged()
                lineClassAdapter.calendar = timeSelectAdapter.data[pos]
                time = DateUtil.getTime("yyyy-MM-dd", timeSelectAdapter.data[pos].timeInMillis)
                callRefresh()
            }

        })
    }


    /**
     * Turns all three day labels gray, then makes one orange: type 0 is tv_now_day, 1 is
     * tv_next_day and 2 is tv_more_day. Any other value leaves all three gray.
     */
    fun allGray(view: View, type: Int) {
        view.findViewById<TextView>(R.id.tv_now_day).textColor(this, R.color.select_gray_line)
        view.findViewById<TextView>(R.id.tv_more_day).textColor(this, R.color.select_gray_line)
        view.findViewById<TextView>(R.id.tv_next_day).textColor(this, R.color.select_gray_line)
        if (type == 0) {
            view.findViewById<TextView>(R.id.tv_now_day).textColor(this, R.color.main_item_orange)
        }
        if (type == 1) {
            view.findViewById<TextView>(R.id.tv_next_day).textColor(this, R.color.main_item_orange)
        }
        if (type == 2) {
            view.findViewById<TextView>(R.id.tv_more_day).textColor(this, R.color.main_item_orange)
        }
    }

    override fun setOnItemClickListener(v: View?, pos: Int) {

    }

    var list: MutableList<Calendar> = arrayListOf()

    /**
     * Lazy, so initView and its click handler use the same instance.
     */
    val timeSelectAdapter: TimeSelectMineAdapter by lazy { TimeSelectMineAdapter() }


}
