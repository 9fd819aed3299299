package com.dorderio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The main screen's bottom bar: one text item per tab, the selected one marked as selected, and a
 * way to slide itself out of sight.
 */
class AHBottomNavigation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    /** Adds an item titled [title], tagged with [tag] and handing its clicks to [onClick]. */
    fun addItem(title: CharSequence, tag: Any, onClick: OnClickListener) {
        addView(TextView(context).apply {
            text = title
            this.tag = tag
            gravity = Gravity.CENTER
            isClickable = true
            setOnClickListener(onClick)
        }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    /** Marks the item tagged [tag] as selected and the others as not. */
    fun setCurrentItem(tag: Any) {
        for (i in 0 until childCount) getChildAt(i).let { it.isSelected = it.tag == tag }
    }

    /** Moves the bar down by its own height, so it is out of sight. */
    fun hideBottomNavigation(withAnimation: Boolean) {
        if (withAnimation) animate().translationY(height.toFloat()).start() else translationY = height.toFloat()
    }
}
