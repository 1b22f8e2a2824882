// Stand-in for the lljjcoder city picker (com.lljjcoder.style.citypickerview): a list dialog of the
// "省 市 区" rows of citys.txt (a classpath resource, ids = adcodes); a tap reports the row, back cancels.
package com.lljjcoder.style.citypickerview

import android.app.AlertDialog
import android.content.Context
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean

class CityPickerView {
    fun showCityPicker(context: Context, listener: OnCityItemClickListener) {
        val rows = javaClass.getResourceAsStream("citys.txt")!!.bufferedReader().readLines().filter { it.isNotBlank() }.map { it.split(" ") }
        AlertDialog.Builder(context).setTitle("选择城市")
            .setItems(rows.map { "${it[0]} ${it[2]} ${it[4]}" }.toTypedArray()) { _, i ->
                val r = rows[i]
                listener.onSelected(ProvinceBean(r[0], r[1]), CityBean(r[2], r[3]), DistrictBean(r[4], r[5]))
            }
            .setOnCancelListener { listener.onCancel() }
            .show()
    }
}
