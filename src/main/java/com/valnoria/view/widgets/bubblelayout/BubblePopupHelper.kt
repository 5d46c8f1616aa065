/*
 * Builds the PopupWindow that hosts a BubbleLayout, sized to the bubble's content; the caller
 * still positions and shows it.
 */
package com.valnoria.view.widgets.bubblelayout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow

object BubblePopupHelper {

    /**
     * A popup showing the bubble at its natural size; a tap outside it dismisses it.
     */
    fun create(context: Context, bubbleLayout: BubbleLayout): PopupWindow {
        val popupWindow = PopupWindow(context)
        popupWindow.contentView = bubbleLayout
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The bubble draws its own shape, so the window itself stays transparent.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Outside touches dismiss the popup only while a background drawable is set, which is why
        // the transparent one is kept.
        popupWindow.isOutsideTouchable = true
        // Focusable makes the popup take focus, so back dismisses it and outside touches do not
        // reach the screen beneath.
        popupWindow.isFocusable = true
        return popupWindow
    }
}
