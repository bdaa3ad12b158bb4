package velrato.android.virtuagym.presentation.screen.training.summary.view

import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import velrato.android.ui.activity.domain.model.trainingsummary.TrainingSummaryItem

/**
 * One figure that can be put on the share image. Collapsed, it takes no new selection; a selected
 * one can still be taken off.
 */
class TrainingSummaryListItemView(
    context: Context,
    private val item: TrainingSummaryItem,
    private val onSelectionChanged: () -> Unit,
) : LinearLayout(context) {

    val checkBox = CheckBox(context).apply {
        text = "${item.title}: ${item.value}"
        isChecked = item.isSelected
        setOnCheckedChangeListener { _, isChecked ->
            item.isSelected = isChecked
            onSelectionChanged()
        }
    }

    init {
        addView(checkBox)
    }

    fun expand() {
        checkBox.isEnabled = true
    }

    fun collapse() {
        checkBox.isEnabled = item.isSelected
    }
}
