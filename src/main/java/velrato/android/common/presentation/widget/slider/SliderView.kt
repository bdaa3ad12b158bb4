/*
 * setItems rebuilds one equal-width TextView per name, and select gives the chosen one the brand
 * colour and the rest the inactive colours. A click selects the item before telling the listener,
 * while setItems selects without telling it.
 */
package velrato.android.common.presentation.widget.slider

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import velrato.virtuagym.client.android.R

/** A row of options, one of them selected; a click selects one and tells the listener. */
class SliderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnClickListener {
        fun onItemClicked(position: Int)
    }

    private var listener: OnClickListener? = null

    fun setItems(selected: Int, nameResIds: List<Int>) {
        // Clears the old options so that a repeated call does not append to them.
        removeAllViews()
        nameResIds.forEachIndexed { position, nameResId ->
            addView(TextView(context).apply {
                setText(nameResId)
                textAlignment = TEXT_ALIGNMENT_CENTER
                // This padding is in pixels, not dp.
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    select(position)
                    listener?.onItemClicked(position)
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Runs after all views are added, since select only walks the existing children.
        select(selected)
    }

    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    /**
     * A position out of range leaves every option unselected; select(5) with three items marks
     * none of them.
     */
    private fun select(position: Int) = repeat(childCount) {
        (getChildAt(it) as TextView).apply {
            isSelected = it == position
            setBackgroundColor(context.getColor(if (isSelected) R.color.brand else R.color.button_inactive))
            setTextColor(context.getColor(if (isSelected) R.color.white else R.color.black))
        }
    }
}
