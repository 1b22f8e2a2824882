/*
 * Draws one month as a seven-column grid that is rebuilt from scratch on creation and on each
 * month step. month always points at day 1, which both the leading blanks and the title rely on.
 * Taps on today or any later day go to the listener stored by setOnClickDate.
 */
package com.example.flyhorse.utils.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Month grid: a weekday row, then one cell per day. Days before today are grey and cannot be picked. */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridLayout(context, attrs) {
    /**
     * Declared above init because build() in init reads it.
     */
    private val month = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
    private var onClickDate: ((String) -> Unit)? = null

    /** The shown month, e.g. "2024年3月". */
    val date: String
        get() = "${month[Calendar.YEAR]}年${month[Calendar.MONTH] + 1}月"

    init {
        columnCount = 7
        build()
    }

    fun setLastMonth() {
        month.add(Calendar.MONTH, -1)
        build()
    }

    fun setNextMonth() {
        month.add(Calendar.MONTH, 1)
        build()
    }

    /** [listener] gets the tapped day as "yyyy-MM-dd". */
    fun setOnClickDate(listener: (String) -> Unit) {
        onClickDate = listener
    }

    private fun build() {
        removeAllViews()
        "日一二三四五六".forEach { cell(it.toString()) }
        // DAY_OF_WEEK counts Sunday as 1, which matches the Sunday-first header: a month that
        // starts on a Wednesday (4) gets 3 blank cells.
        repeat(month[Calendar.DAY_OF_WEEK] - 1) { cell("") }
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        for (d in 1..month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val day = String.format(Locale.CHINA, "%d-%02d-%02d", month[Calendar.YEAR], month[Calendar.MONTH] + 1, d)
            val view = cell(d.toString())
            // Zero-padded strings compare like dates, for example "2024-03-05" < "2024-03-12", and
            // today itself stays tappable. The listener is read at tap time, so setting it after
            // build still works.
            if (day < today) view.setTextColor(Color.LTGRAY) else view.setOnClickListener { onClickDate?.invoke(day) }
        }
    }

    private fun cell(text: String) = TextView(context).also {
        it.text = text
        it.gravity = Gravity.CENTER
        val pad = (10 * resources.displayMetrics.density).toInt()
        it.setPadding(0, pad, 0, pad)
        // A width of 0 with column weight 1 splits each row into seven equal columns.
        addView(it, LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f)).apply { width = 0 })
    }
}
