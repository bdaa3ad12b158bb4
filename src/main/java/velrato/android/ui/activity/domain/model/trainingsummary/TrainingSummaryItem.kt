/*
 * Each TrainingSummaryItem is one selectable figure of a training summary, keyed by a
 * TrainingSummaryOption; only isSelected can change after construction.
 */
package velrato.android.ui.activity.domain.model.trainingsummary

enum class TrainingSummaryOption {
    DURATION,
    CALORIES,
    DISTANCE,
    AVERAGE_SPEED,
    AVERAGE_HEART_RATE,
    MAX_HEART_RATE,
    FITPOINTS,
    MUSCLE_OVERVIEW,
}

class TrainingSummaryItem(
    val option: TrainingSummaryOption,
    val title: String,
    val value: String,
    val subtitle: String,
    var isSelected: Boolean,
)
