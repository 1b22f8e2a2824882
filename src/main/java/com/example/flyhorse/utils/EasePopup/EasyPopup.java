/*
 * Wraps PopupWindow so a caller builds it from a layout resource and then shows it either pinned
 * to the bottom of the window or below an anchor view.
 */
package com.example.flyhorse.utils.EasePopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Full-width popup over an inflated layout; closes on an outside touch. */
public class EasyPopup extends PopupWindow {
    public EasyPopup(Context context, int layoutRes) {
        // The last argument makes the popup focusable, so it receives key events such as back
        // while it is showing.
        super(View.inflate(context, layoutRes, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Shows the popup at the bottom of the anchor's window. */
    public void showDown(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The offsets are measured from the anchor's bottom-left corner.
     */
    public void showAsDropDownmain(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff);
    }
}
