/*
 * Makes a text view slide with the finger. When it is released far enough to the right, it runs
 * the listener through performClick and the click listener set in init.
 */
package com.example.flyhorse.utils.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/** Swipe-to-confirm button: dragging it right across most of its width (or a click) fires the listener;
 *  a plain tap does nothing. */
class SwipeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var listener: (() -> Unit)? = null
    private var downX = 0f

    init {
        setOnClickListener { listener?.invoke() }
    }

    fun setOnSwipeListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun changeButtonText(text: String) {
        this.text = text
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // rawX is measured on the screen, so the offset is not skewed by the view's own
        // translation; on ACTION_DOWN the value is stale but unused.
        val dx = event.rawX - downX
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.rawX
            MotionEvent.ACTION_MOVE -> translationX = dx.coerceIn(0f, width.toFloat())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                translationX = 0f
                // The swipe needs more than 70% of the width: more than 280 px on a 400 px button.
                if (event.actionMasked == MotionEvent.ACTION_UP && dx > width * 0.7f) performClick()
            }
        }
        // super is never called, so the usual tap-to-click never fires; while the view is enabled,
        // every event is consumed.
        return isEnabled
    }
}
