package velrato.android.virtuagym

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.exifinterface.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.gps_tracking.presentation.widget.GpsShareMapView
import velrato.android.virtuagym.presentation.screen.training.summary.view.SummaryView
import velrato.android.virtuagym.presentation.screen.training.summary.view.TrainingSummaryActivity
import velrato.android.virtuagym.presentation.screen.training.summary.view.TrainingSummaryListItemView
import velrato.virtuagym.client.android.R
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrainingSummaryActivityTest : AppTest() {
    private lateinit var activity: TrainingSummaryActivity

    init {
        // FileProvider keeps its roots for the process; each test has an app of its own.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /**
     * The row must exist before the activity is built, since it is looked up by the guid "w1"
     * passed in the intent. The defaults give three heart rates and a non-zero fitpoints value.
     */
    private fun start(heartRates: String = "120,150,140", fitpoints: Int = 12) {
        Virtuagym.instance.fitnessDatabase.writableDatabase.execSQL(
            "INSERT INTO workouts (guid, duration, calories, distance, fitpoints, gps_points, heart_rates, muscle_groups) VALUES ('w1', 1800, 310, 5000, ?, ?, ?, 'chest,legs')",
            arrayOf<Any>(fitpoints, "52.37,4.89;52.38,4.89;52.39,4.89", heartRates),
        )
        val intent = Intent(Virtuagym.instance, TrainingSummaryActivity::class.java).putExtra("extra_session_guid", "w1")
            .putExtra("extra_source_screen", AnalyticsScreen.TRAINING_SUMMARY).putExtra("extra_skip_animation", true)
        activity = Robolectric.buildActivity(TrainingSummaryActivity::class.java, intent).setup().get()
        idle()
    }

    private val cards get() = activity.findViewById<SummaryView>(R.id.workoutCompleteView).cards

    private fun lines(card: String) = cards[card]!!.children.mapNotNull { (it as? TextView)?.text?.toString() }.toList()

    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)

    /**
     * The option is an index in the share dialog's list. In these tests 0 leads to the camera, 1
     * to picking an image and 2 to choosing the statistics.
     */
    private fun share(option: Int) {
        view<View>(R.id.shareResultsButton).performClick()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(option)
        idle()
    }

    @Test
    fun showsTheStoredWorkoutWithItsPathAndHeartRates() {
        start()
        // 1800 s is 0:30:00, and 5000 m in half an hour is 10.0 km/h. (120+150+140)/3 is 136.67,
        // so the average is cut to 136, not rounded.
        assertEquals(listOf("Duration: 0:30:00", "Average speed: 10.0 km/h", "Average heart rate: 136 bpm"), lines("summary").slice(listOf(0, 3, 4)))
        // Card order is checked as well as presence, so the keys must keep insertion order.
        assertEquals(listOf("summary", "speed", "graph", "heart_rate", "muscles", "fitpoints"), cards.keys.toList())
        assertEquals(listOf("+12 fitpoints"), lines("fitpoints"))
        // Three ';'-separated points in gps_points give three path points.
        assertEquals(3, view<GpsShareMapView>(R.id.gpsShareMap).pathPoints.size)
        assertEquals(View.VISIBLE, view<View>(R.id.mapMarkerToggleRoot).visibility)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "screen training_summary {source=training_summary}" })
    }

    @Test
    fun cardsFollowWhatTheWorkoutHasAndTheNetwork() {
        // The network is cleared before start so the activity is offline from creation. That hides
        // the image slider and shows the single image.
        shadowOf(Virtuagym.instance.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // An empty heart_rates value drops the heart-rate card. Zero fitpoints turns the fitpoints
        // card into an invitation that opens the splash.
        start(heartRates = "", fitpoints = 0)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.imageSliderView, R.id.image).map { view<View>(it).visibility })
        assertNull(cards["heart_rate"])
        assertEquals(listOf("Earn fitpoints with your workouts"), lines("fitpoints"))
        cards["fitpoints"]!!.performClick()
        assertEquals("velrato.android.virtuagym.action.FITPOINTS_SPLASH", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun sharesTheChosenDataAsAnImage() {
        start()
        share(2)
        val options = view<ViewGroup>(R.id.shareCustomizeOptions).children.map { it as TrainingSummaryListItemView }.toList()
        // Three of six statistics start selected. Selecting options 3 to 5 fills all six slots.
        assertEquals("3/6", view<TextView>(R.id.maxStatisticIndicator).text)
        options.subList(3, 6).forEach { it.performClick() }
        assertEquals("6/6", view<TextView>(R.id.maxStatisticIndicator).text)
        // At the limit, selected options stay enabled so they can be deselected, while unselected
        // ones are disabled.
        assertEquals(listOf(true, false), listOf(options[0].isEnabled, options[6].isEnabled))
        // Deselecting option 0 frees the slot the muscle overview takes. It is laid out first, and
        // the six cells make two rows of three.
        options[0].performClick()
        view<View>(R.id.muscleOverviewToggleContainer).performClick()
        val rows = view<ViewGroup>(R.id.imageDataHolder).children.map { it as ViewGroup }.toList()
        assertEquals(listOf(3, 3), rows.map { it.childCount })
        assertTrue(rows[0].getChildAt(0).findViewById<View>(R.id.musclesView) != null)

        view<View>(R.id.shareButton).performClick()
        // The share button starts a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(Intent.ACTION_SEND to "velrato.android.virtuagym.pro.fitnessaction.fileprovider", send.action to stream.authority)
        // The stream must be a rendered image file in cacheDir, not an empty placeholder, hence
        // the size floor.
        assertTrue(File(activity.cacheDir, stream.lastPathSegment!!).length() > 1000)
    }

    @Test
    fun aPickedPhotoIsReadWithItsExifAndARefusedCameraStartsNothing() {
        start()
        val photo = File(activity.cacheDir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6") }.saveAttributes()
        share(1)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val placeholder = view<ImageView>(R.id.image).drawable
        // A cancelled pick must leave the very same drawable instance, checked by identity.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null)
        assertTrue(view<ImageView>(R.id.image).drawable === placeholder)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(view<ImageView>(R.id.image).drawable !== placeholder)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "event training_share_image_change" })

        share(0)
        answerPermissions(activity, false)
        // Every started activity is drained, so no camera intent can be hidden behind another one.
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == MediaStore.ACTION_IMAGE_CAPTURE })
    }
}
