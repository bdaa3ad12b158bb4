package velrato.android.common.presentation.widget.slider

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import velrato.virtuagym.client.android.R

/**
 * A row of options of which one is selected; a click selects it and tells the listener.
 */
class SliderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnClickListener {
        fun onItemClicked(position: Int)
    }

    private var listener: OnClickListener? = null

    fun setItems(selected: Int, nameResIds: List<Int>) {
        removeAllViews()
        nameResIds.forEachIndexed { position, nameResId ->
            val item = TextView(context).apply {
                setText(nameResId)
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    select(position)
                    listener?.onItemClicked(position)
                }
            }
            addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        select(selected)
    }

    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            val item = getChildAt(i) as TextView
            item.isSelected = i == position
            item.setBackgroundColor(context.getColor(if (i == position) R.color.brand else R.color.button_inactive))
            item.setTextColor(context.getColor(if (i == position) R.color.white else R.color.black))
        }
    }
}
