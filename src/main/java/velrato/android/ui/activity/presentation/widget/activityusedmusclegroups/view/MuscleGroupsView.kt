package velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Lists the muscle groups a workout used, one a line, in the given colour. */
class MuscleGroupsView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    class MuscleGroupItem(val name: String)

    fun reset() = setInFront(emptyList())

    fun setColor(color: Int) = setTextColor(color)

    fun setInFront(items: List<MuscleGroupItem>) {
        /**
         * Each item becomes its own bulleted line; an empty list clears the text, which reset
         * relies on.
         */
        text = items.joinToString("\n") { "● ${it.name}" }
    }
}
