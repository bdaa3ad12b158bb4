/*
 * Draws the training summary as a vertical stack of plain cards that the draw, show and remove
 * calls fill, refill or drop by string key. A card is appended the first time its key is used and
 * keeps its place after that, even when refilled. Several calls animate views through
 * ViewPropertyAnimator using the STEP time. onReset and reset cancel those animations and restore
 * alpha and scale. Clicks and the muscle check box reach the caller through the single optional
 * SummaryViewListener.
 */
package velrato.android.virtuagym.presentation.screen.training.summary.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.google.android.gms.maps.model.LatLng
import velrato.android.common.data.unit.Speed
import velrato.android.features.heartrate.domain.model.HeartRate
import velrato.android.gps_tracking.domain.model.gpspoint.GpsPathPoint
import velrato.android.ui.activity.domain.model.trainingsummary.TrainingSummaryItem
import velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.view.MuscleGroupsView
import velrato.virtuagym.client.android.R

/** The workout's summary: a column of cards, each kept under its own key so that it can be drawn again or removed. */
class SummaryView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * onAnimationEnded fires only from animateSummary with scroll set. The muscle callbacks come
     * from the check box in drawMuscleGroups.
     */
    interface SummaryViewListener {
        fun onAnimationEnded()
        fun onMuscleOverviewActivated()
        fun onMuscleOverviewDeactivated()
    }

    private var listener: SummaryViewListener? = null
    /**
     * Insertion order matches the order of the live cards in this layout: removeCard drops a card
     * from both, and a re-added key goes to the bottom of both.
     */
    val cards = LinkedHashMap<String, LinearLayout>()

    init {
        orientation = VERTICAL
    }

    fun setListener(listener: SummaryViewListener) {
        this.listener = listener
    }

    private fun card(key: String, vararg lines: String, onClick: (() -> Unit)? = null): LinearLayout {
        // getOrPut keeps an existing card where it is, so only a new key adds a view, at the
        // bottom. Every call then clears the card's children, so the given lines replace the old
        // ones instead of adding to them.
        val card = cards.getOrPut(key) { LinearLayout(context).also { it.orientation = VERTICAL; it.setPadding(32, 24, 32, 24); addView(it) } }
        card.removeAllViews()
        lines.forEach { card.addView(TextView(context).apply { text = it }) }
        // Without onClick, a listener set by an earlier call for this key stays in place.
        onClick?.let { card.setOnClickListener { it() } }
        return card
    }

    private fun removeCard(key: String) {
        // An unknown key is ignored.
        cards.remove(key)?.let { removeView(it) }
    }

    /**
     * Each item becomes one "title: value" line.
     */
    private fun lines(items: List<TrainingSummaryItem>) = items.map { "${it.title}: ${it.value}" }.toTypedArray()

    /**
     * Shares the "summary" key with animateSummary, so both refill the same card.
     */
    fun drawSummary(items: ArrayList<TrainingSummaryItem>) = card("summary", *lines(items))

    fun animateSummary(items: ArrayList<TrainingSummaryItem>, scroll: Boolean) {
        val card = card("summary", *lines(items))
        for (i in 0 until card.childCount) {
            // Line i starts fading in after i*STEP ms, so with three lines the third starts at 600
            // ms and is fully shown at 900 ms.
            val animation = card.getChildAt(i).apply { alpha = 0f }.animate().alpha(1f).setStartDelay(i * STEP).setDuration(STEP)
            // Only the last line reports its end, and only when scroll is set. With no items,
            // nothing reports.
            if (scroll && i == card.childCount - 1) animation.withEndAction { listener?.onAnimationEnded() }
        }
    }

    fun drawSpeedSummary(items: ArrayList<TrainingSummaryItem>, speed: Speed, asHighlightedItem: Boolean, title: String) {
        val card = card("speed", title, speed.toString(), *lines(items))
        // The highlight is set but never cleared here, so a later call with false keeps the
        // earlier colour.
        if (asHighlightedItem) card.setBackgroundColor(context.getColor(R.color.highlight))
    }

    fun drawGraphSummary(pathPoints: List<GpsPathPoint>, distanceMarkers: List<LatLng>) {
        // An empty path removes the card. Otherwise the card gets one line built from the point
        // count and the marker count.
        if (pathPoints.isEmpty()) removeCard("graph") else card("graph", context.getString(R.string.summary_gps_points, pathPoints.size, distanceMarkers.size))
    }

    fun drawHeartRateTrackingGraph(heartRates: List<HeartRate>, onInfoClicked: () -> Unit) {
        // card() leaves only the title, and the graph is then added below it at full width and 160
        // px tall.
        card("heart_rate", context.getString(R.string.summary_heart_rate), onClick = onInfoClicked)
            .addView(HeartRateGraph(context, heartRates.map { it.beatsPerMinute }), LayoutParams(LayoutParams.MATCH_PARENT, 160))
    }

    fun clearHeartRateTrackingGraphCard() {
        // Empties the card but keeps it and its place, unlike removeHeartRateTrackingGraphCard.
        cards["heart_rate"]?.removeAllViews()
    }

    fun removeHeartRateTrackingGraphCard() = removeCard("heart_rate")

    /** Its check box puts the muscle overview on the share image or takes it off. */
    fun drawMuscleGroups(items: List<MuscleGroupsView.MuscleGroupItem>) {
        val card = card("muscles", context.getString(R.string.summary_muscle_groups))
        card.addView(MuscleGroupsView(context).apply { setInFront(items) })
        card.addView(CheckBox(context).apply {
            setText(R.string.summary_muscle_overview_share)
            // Fires on each change of the check box. Nothing fires when it is added, since it
            // starts unchecked.
            setOnCheckedChangeListener { _, on -> if (on) listener?.onMuscleOverviewActivated() else listener?.onMuscleOverviewDeactivated() }
        })
    }

    fun closeMuscleGroups() = removeCard("muscles")

    fun showCompletionAnimation() {
        // Starts at half size and grows to full size over STEP ms.
        card("completion", context.getString(R.string.summary_workout_complete)).apply { scaleX = 0.5f; scaleY = 0.5f }
            .animate().scaleX(1f).scaleY(1f).setDuration(STEP).start()
    }

    fun hideCompletionAnimation() = removeCard("completion")

    /**
     * The promotion and showFitpoints share the "fitpoints" key, so whichever is called last
     * replaces the other.
     */
    fun drawFitpointsPromotion(onClick: () -> Unit) = card("fitpoints", context.getString(R.string.summary_fitpoints_promotion), onClick = onClick)

    fun showFitpoints(amount: Int, onClick: () -> Unit, animate: Boolean) {
        val card = card("fitpoints", context.getString(R.string.summary_fitpoints_earned, amount), onClick = onClick)
        if (animate) card.apply { alpha = 0f }.animate().alpha(1f).setDuration(STEP).start()
    }

    /**
     * Shares the "progress" key with drawWorkoutProgress and removeProgress, so the latest call
     * decides the card's content.
     */
    fun showProgress(progressDiff: Int) = card("progress", context.getString(R.string.summary_progress, progressDiff))

    fun drawWorkoutProgress(items: ArrayList<TrainingSummaryItem>) = card("progress", *lines(items))

    fun removeProgress() = removeCard("progress")

    /**
     * Cancels the running animations of each card and its children. The views keep whatever alpha
     * or scale they had reached until reset restores them.
     */
    fun onReset() = cards.values.forEach { card -> (card.children + card).forEach { it.animate().cancel() } }

    fun reset() = cards.values.forEach { card -> (card.children + card).forEach { it.alpha = 1f; it.scaleX = 1f; it.scaleY = 1f } }

    private class HeartRateGraph(context: Context, private val values: List<Int>) : View(context) {
        private val paint = Paint().apply { color = Color.RED; strokeWidth = 4f }

        override fun onDraw(canvas: Canvas) {
            val min = values.min()
            // The range is at least 1 so that equal values do not divide by zero, and equal values
            // draw along the bottom edge.
            val range = maxOf(values.max() - min, 1).toFloat()
            val step = width / maxOf(values.size - 1, 1).toFloat()
            // Maps the minimum to the bottom edge and the maximum to the top, since canvas y grows
            // downward. For 118, 150, 162 and 131 the range is 44, 162 sits at y 0, and the points
            // are width/3 apart.
            fun y(value: Int) = height - (value - min) / range * height
            values.zipWithNext().forEachIndexed { i, (a, b) -> canvas.drawLine(i * step, y(a), (i + 1) * step, y(b), paint) }
        }
    }

    private companion object {
        /**
         * Used both as each animation's duration in ms and as the per-line delay step in
         * animateSummary.
         */
        const val STEP = 300L
    }
}
