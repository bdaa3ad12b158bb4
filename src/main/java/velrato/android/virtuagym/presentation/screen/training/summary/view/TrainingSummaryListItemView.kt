package velrato.android.virtuagym.presentation.screen.training.summary.view

import android.content.Context
import androidx.appcompat.widget.AppCompatCheckBox
import velrato.android.ui.activity.domain.model.trainingsummary.TrainingSummaryItem

/** A figure for the share image; collapsed, it can be taken off but not put on. */
class TrainingSummaryListItemView(context: Context, private val item: TrainingSummaryItem, onSelectionChanged: () -> Unit) : AppCompatCheckBox(context) {

    init {
        text = "${item.title}: ${item.value}"
        isChecked = item.isSelected
        setOnCheckedChangeListener { _, isChecked ->
            item.isSelected = isChecked
            onSelectionChanged()
        }
    }

    fun expand() {
        isEnabled = true
    }

    fun collapse() {
        // Collapsed, a selected item stays enabled so it can be unchecked, and an unselected one
        // is disabled.
        isEnabled = item.isSelected
    }
}
