/*
 * Builds a finished workout's summary screen from one row of the workouts table, then answers the
 * screen's share and toggle actions. onCreate must run first. It stores the View that every other
 * method calls through the lateinit view and reads the row for the view's sessionGuid. It parses
 * the row's text columns into a GPS path, heart rates and muscle groups, then pushes the titled
 * figures and the cards to the view in one pass. The parsed muscle groups stay in a field so that
 * the share option and the muscle toggle can show the grid later, and distanceMarkersVisible keeps
 * the marker toggle's state between calls.
 */
package velrato.android.virtuagym.presentation.screen.training.summary.presenter

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.analytics.AnalyticsInteractor
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Speed
import velrato.android.common.presentation.base.Presenter
import velrato.android.features.heartrate.domain.model.HeartRate
import velrato.android.gps_tracking.domain.model.gpspoint.GpsPathPoint
import velrato.android.ui.activity.domain.model.trainingsummary.TrainingSummaryItem
import velrato.android.ui.activity.domain.model.trainingsummary.TrainingSummaryOption
import velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.view.MuscleGroupsView
import velrato.android.virtuagym.domain.db.FitnessDatabase
import velrato.virtuagym.client.android.R
import java.util.Locale
import javax.inject.Inject

/**
 * Holds only the stored user version that getUserDetails reads.
 */
class UserDetails(val longVersion: Long)

class TrainingSummaryPresenter @Inject constructor(
    val analyticsInteractor: AnalyticsInteractor,
    private val database: FitnessDatabase,
    private val context: Context,
) : Presenter() {

    enum class BackgroundOption(val nameResId: Int) {
        MAP(R.string.training_summary_background_map),
        PHOTO(R.string.training_summary_background_photo),
    }

    interface View {
        val sessionGuid: String
        val imageUrl: String
        val isSkipAnimation: Boolean
        val isHideMuscles: Boolean
        val sourceScreen: AnalyticsScreen
        var items: MutableList<TrainingSummaryItem>
        fun resetAnimations()
        fun pickImage()
        fun takePhoto()
        fun showCombinedImageAndGpsMap(pathPoints: ArrayList<GpsPathPoint>, distanceMarkerPoints: List<LatLng>)
        fun showDistanceMarkers(visible: Boolean)
        fun setImage(image: Bitmap)
        fun loadImage(imageUrl: String)
        fun loadClubLogo(url: String)
        fun setItems(summaryItems: ArrayList<TrainingSummaryItem>)
        fun showItems(summaryItems: ArrayList<TrainingSummaryItem>, asHighlightedItem: Boolean, scroll: Boolean)
        fun showSpeedSummary(summaryItems: ArrayList<TrainingSummaryItem>, speed: Speed, asHighlightedItem: Boolean, title: String)
        fun showSharingSummary()
        fun updateStatisticIndicator()
        fun shareSummaryImage()
        fun setMuscleOverviewChecked(isChecked: Boolean)
        fun showMuscleGroups(muscleGroupItems: List<MuscleGroupsView.MuscleGroupItem>)
        fun showMuscleGroupsGrid(muscleGroupItems: List<MuscleGroupsView.MuscleGroupItem>)
        fun playCompletionAnimation()
        fun showFitpointsPromotion()
        fun showFitpointsCard(amount: Int, animate: Boolean)
        fun showHeartRateGraph(heartRateList: List<HeartRate>)
        fun clearHeartRateCard()
        fun hideHeartRateGraph()
        fun hideProgress()
        fun showProgressDiff(progressDiff: Int)
        fun showWorkoutProgress(progressItems: ArrayList<TrainingSummaryItem>)
        fun showShareResultsButton()
        fun hideShareResultsButton()
        fun showMapShareView()
        fun showImageOnly()
        fun showShareDialog()
    }

    /**
     * Set only by onCreate, so calling any other method before it throws because the lateinit
     * property is not initialized.
     */
    lateinit var view: View

    /** The user's version when the summary was built; another version later resets the animations. */
    var trainingSessionIgnoredCurrentChange = 0L

    private var muscleGroups = listOf<MuscleGroupsView.MuscleGroupItem>()
    private var distanceMarkersVisible = false

    /**
     * Reads "user_version" from the shared preferences, with 0 when no version is stored.
     */
    fun getUserDetails() = UserDetails(VelratoAppBase.prefs.getLong("user_version", 0L))

    /** Reads the view's stored workout and shows its summary. */
    fun onCreate(view: View) {
        this.view = view
        trainingSessionIgnoredCurrentChange = getUserDetails().longVersion
        // The column order of this SELECT fixes the indexes 0 to 7 used by the getters below, so
        // reordering it changes what every getter reads.
        val query = "SELECT duration, calories, distance, fitpoints, gps_points, heart_rates, muscle_groups, club_logo_url FROM workouts WHERE guid = ?"
        database.readableDatabase.rawQuery(query, arrayOf(view.sessionGuid)).use { cursor ->
            if (!cursor.moveToFirst()) return
            val duration = cursor.getLong(0)
            val distance = cursor.getDouble(2)
            val fitpoints = cursor.getInt(3)
            // gps_points holds "lat,lon" pairs separated by ';', so "52.37,4.89;52.38,4.9" gives
            // two points. Blank pieces, such as one after a trailing ';', are dropped, but a piece
            // without a comma or with text that is not a number makes the parse throw.
            val path = cursor.getString(4).split(';').filter { it.isNotBlank() }.map { it.split(',').run { GpsPathPoint(get(0).toDouble(), get(1).toDouble()) } }
            // Unlike the path, bad entries here are skipped: a piece that is not an integer after
            // trimming is dropped, so "118,x,150" gives two rates.
            val heartRates = cursor.getString(5).split(',').mapNotNull { it.trim().toIntOrNull()?.let(::HeartRate) }
            // Blank names are dropped and the rest are trimmed, so "chest, legs," gives two
            // groups.
            muscleGroups = cursor.getString(6).split(',').filter { it.isNotBlank() }.map { MuscleGroupsView.MuscleGroupItem(it.trim()) }
            // Distance is in metres and duration in seconds, so m/s times 3.6 gives km/h: 6400 m
            // over 2710 s is about 8.5 km/h. A zero duration gives 0 instead of dividing by zero.
            val speed = Speed(if (duration > 0) distance * 3.6 / duration else 0.0)
            val items = ArrayList<TrainingSummaryItem>()
            // The last argument is true only for the first three figures added, because items.size
            // is read before the add. Those are duration, calories, then distance when there is
            // one, otherwise the average heart rate, otherwise fitpoints.
            fun add(option: TrainingSummaryOption, title: Int, value: String) =
                items.add(TrainingSummaryItem(option, context.getString(title), value, "", items.size < 3))
            // Seconds become h:mm:ss with minutes and seconds padded to two digits, so 2710 s
            // gives "0:45:10". Locale.ENGLISH fixes the digit format whatever the device locale.
            add(TrainingSummaryOption.DURATION, R.string.summary_duration, String.format(Locale.ENGLISH, "%d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60))
            add(TrainingSummaryOption.CALORIES, R.string.summary_calories, "${cursor.getInt(1)} kcal")
            if (distance > 0) {
                // Metres become kilometres with two decimals, so 6400 gives "6.40 km".
                add(TrainingSummaryOption.DISTANCE, R.string.summary_distance, String.format(Locale.ENGLISH, "%.2f km", distance / 1000))
                add(TrainingSummaryOption.AVERAGE_SPEED, R.string.summary_average_speed, speed.toString())
            }
            if (heartRates.isNotEmpty()) {
                // The average is an integer, rounded down: 118, 150, 162 and 131 sum to 561,
                // giving 140 bpm.
                add(TrainingSummaryOption.AVERAGE_HEART_RATE, R.string.summary_average_heart_rate, "${heartRates.sumOf { it.beatsPerMinute } / heartRates.size} bpm")
                add(TrainingSummaryOption.MAX_HEART_RATE, R.string.summary_max_heart_rate, "${heartRates.maxOf { it.beatsPerMinute }} bpm")
            }
            if (fitpoints > 0) add(TrainingSummaryOption.FITPOINTS, R.string.summary_fitpoints, "$fitpoints")

            // This one flag drives the item animation, the speed card, the fitpoints card and the
            // completion animation.
            val animate = !view.isSkipAnimation
            view.setItems(items)
            view.showItems(items, animate, false)
            if (distance > 0) {
                // Receives only the average speed figure, which is added under the same distance >
                // 0 condition, so this list always holds exactly one item.
                view.showSpeedSummary(ArrayList(items.filter { it.option == TrainingSummaryOption.AVERAGE_SPEED }), speed, animate, context.getString(R.string.summary_speed_title))
            }
            // Called even for an empty path. The markers are the kilometre points computed by
            // distanceMarkers.
            view.showCombinedImageAndGpsMap(ArrayList(path), distanceMarkers(path))
            if (heartRates.isEmpty()) view.hideHeartRateGraph() else view.clearHeartRateCard().also { view.showHeartRateGraph(heartRates) }
            view.showMuscleGroups(muscleGroups)
            // Earned fitpoints get the card, otherwise the promotion is shown instead.
            if (fitpoints > 0) view.showFitpointsCard(fitpoints, animate) else view.showFitpointsPromotion()
            view.hideProgress()
            if (animate) view.playCompletionAnimation()
            if (view.imageUrl.isNotEmpty()) view.loadImage(view.imageUrl)
            // An empty club_logo_url loads no logo.
            cursor.getString(7).takeIf { it.isNotEmpty() }?.let { view.loadClubLogo(it) }
            view.showShareResultsButton()
        }
    }

    /** A marker at each full kilometre along the path. */
    private fun distanceMarkers(path: List<GpsPathPoint>): List<LatLng> {
        var meters = 0f
        // Location.distanceBetween writes the segment length in metres into result[0], and this
        // one array is reused for every pair.
        val result = FloatArray(1)
        // Pairs consecutive points, so a path of zero or one point gives no pairs and no markers.
        return path.zipWithNext().mapNotNull { (from, to) ->
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
            // Whole kilometres before this segment is added, compared with the count after adding
            // it. A segment that passes two kilometre marks still gives only one marker, at its
            // end point.
            val km = meters.toInt() / 1000
            meters += result[0]
            // For example, running totals of 900 m and then 1200 m mark the end point of the
            // second segment.
            if (meters.toInt() / 1000 > km) LatLng(to.latitude, to.longitude) else null
        }
    }

    /**
     * Both the share button and the change image button open the same dialog.
     */
    fun onShareResultsClicked() = view.showShareDialog()

    fun onChangeImageClicked() = view.showShareDialog()

    /** The share dialog's options, in its array's order: take a photo, pick one, or choose the data to share. */
    fun onShareOptionClicked(position: Int) = when (position) {
        0 -> view.takePhoto()
        1 -> view.pickImage()
        else -> view.run {
            // Any position other than 0 or 1 enters sharing mode: the share button is hidden, and
            // the summary and muscle grid are shown for choosing what to share.
            hideShareResultsButton()
            showSharingSummary()
            showMuscleGroupsGrid(muscleGroups)
        }
    }

    /**
     * Only MAP shows the map view. PHOTO, the only other value, shows the image alone.
     */
    fun changeBackground(option: BackgroundOption) = if (option == BackgroundOption.MAP) view.showMapShareView() else view.showImageOnly()

    fun onMapMarkersToggled() {
        // The flag starts false, so the first toggle shows the markers.
        distanceMarkersVisible = !distanceMarkersVisible
        view.showDistanceMarkers(distanceMarkersVisible)
    }

    fun onMusclesToggled(isChecked: Boolean) {
        view.setMuscleOverviewChecked(isChecked)
        // Turning the toggle off also unselects the muscle overview figure in the view's items, if
        // there is one. Turning it on selects nothing.
        if (!isChecked) view.items.find { it.option == TrainingSummaryOption.MUSCLE_OVERVIEW }?.isSelected = false
        view.updateStatisticIndicator()
        view.showMuscleGroupsGrid(muscleGroups)
    }
}
