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

/**
 * One figure of a workout's summary; isSelected tells whether it goes on the share image.
 */
class TrainingSummaryItem(
    val option: TrainingSummaryOption,
    val title: String,
    val value: String,
    val subtitle: String,
    var isSelected: Boolean,
)
