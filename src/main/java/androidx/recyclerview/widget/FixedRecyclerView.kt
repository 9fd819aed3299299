package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet

/**
 * RecyclerView whose pending layout request can be hidden: while forceIsLayoutRequestedFalse is set,
 * isLayoutRequested() answers false.
 */
open class FixedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    var forceIsLayoutRequestedFalse = false

    override fun isLayoutRequested(): Boolean = !forceIsLayoutRequestedFalse && super.isLayoutRequested()
}
