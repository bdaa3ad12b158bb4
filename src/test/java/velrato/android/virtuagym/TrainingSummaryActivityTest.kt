package velrato.android.virtuagym

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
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
    init {
        // FileProvider keeps its roots for the process; each test has an app of its own.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    private fun start(path: String = "52.37,4.89;52.38,4.89;52.39,4.89", heartRates: String = "120,150,140", fitpoints: Int = 12): TrainingSummaryActivity {
        Virtuagym.instance.fitnessDatabase.writableDatabase.execSQL(
            "INSERT INTO workouts (guid, duration, calories, distance, fitpoints, gps_points, heart_rates, muscle_groups) VALUES (?, 1800, 310, 5000, ?, ?, ?, 'chest,legs')",
            arrayOf<Any>("w1", fitpoints, path, heartRates),
        )
        val intent = Intent(Virtuagym.instance, TrainingSummaryActivity::class.java).putExtra("extra_session_guid", "w1")
            .putExtra("extra_source_screen", AnalyticsScreen.TRAINING_SUMMARY).putExtra("extra_skip_animation", true)
        return Robolectric.buildActivity(TrainingSummaryActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun summary(activity: Activity) = activity.findViewById<SummaryView>(R.id.workoutCompleteView)

    private fun lines(activity: Activity, card: String) = summary(activity).cards[card]!!.children.mapNotNull { (it as? TextView)?.text?.toString() }.toList()

    @Test
    fun showsTheStoredWorkoutWithItsPathAndHeartRates() {
        val activity = start()
        assertEquals(listOf("Duration: 0:30:00", "Calories: 310 kcal", "Distance: 5.00 km", "Average speed: 10.0 km/h", "Average heart rate: 136 bpm", "Maximum heart rate: 150 bpm", "Fitpoints: 12"), lines(activity, "summary"))
        assertEquals(listOf("Speed", "10.0 km/h", "Average speed: 10.0 km/h"), lines(activity, "speed"))
        assertEquals(listOf("summary", "speed", "graph", "heart_rate", "muscles", "fitpoints"), summary(activity).cards.keys.toList())
        assertEquals(listOf("+12 fitpoints"), lines(activity, "fitpoints"))
        assertEquals(3, activity.findViewById<GpsShareMapView>(R.id.gpsShareMap).pathPoints.size)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mapMarkerToggleRoot).visibility)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "screen training_summary {source=training_summary}" })
    }

    @Test
    fun cardsFollowWhatTheWorkoutHas() {
        shadowOf(Virtuagym.instance.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = start(heartRates = "", fitpoints = 0)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imageSliderView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.image).visibility)
        assertNull(summary(activity).cards["heart_rate"])
        assertEquals(listOf("Earn fitpoints with your workouts"), lines(activity, "fitpoints"))
        summary(activity).cards["fitpoints"]!!.performClick()
        assertEquals("velrato.android.virtuagym.action.FITPOINTS_SPLASH", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun sharesTheChosenDataAsAnImage() {
        val activity = start()
        activity.findViewById<View>(R.id.shareResultsButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(3, dialog.listView.adapter.count)
        shadowOf(dialog.listView).performItemClick(2)
        idle()
        val options = activity.findViewById<ViewGroup>(R.id.shareCustomizeOptions).children.map { it as TrainingSummaryListItemView }.toList()
        assertEquals(7, options.size)
        val indicator = activity.findViewById<TextView>(R.id.maxStatisticIndicator)
        assertEquals("3/6", indicator.text)
        options.drop(3).take(3).forEach { it.checkBox.performClick() }
        assertEquals("6/6", indicator.text)
        assertTrue(!options.last().checkBox.isEnabled && options.first().checkBox.isEnabled)
        options.first().checkBox.performClick()
        assertTrue(options.last().checkBox.isEnabled)
        activity.findViewById<View>(R.id.muscleOverviewToggleContainer).performClick()
        val rows = activity.findViewById<ViewGroup>(R.id.imageDataHolder).children.map { it as ViewGroup }.toList()
        assertEquals(listOf(3, 3), rows.map { it.childCount })
        assertTrue(rows[0].getChildAt(0).findViewById<View>(R.id.musclesView) != null)

        activity.findViewById<View>(R.id.shareButton).performClick()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("velrato.android.virtuagym.pro.fitnessaction.fileprovider", stream.authority)
        assertTrue(File(activity.cacheDir, stream.lastPathSegment!!).length() > 1000)
    }

    @Test
    fun changedImageIsReadTurnedAndARefusedCameraStartsNothing() {
        val activity = start()
        fun choose(option: Int) {
            activity.findViewById<View>(R.id.shareResultsButton).performClick()
            shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(option)
            idle()
        }
        val photo = File(activity.cacheDir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}") }.saveAttributes()
        choose(1)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(activity.findViewById<android.widget.ImageView>(R.id.image).drawable is BitmapDrawable)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "event training_share_image_change" })

        choose(0)
        answerPermissions(activity, false)
        assertNull(shadowOf(activity).nextStartedActivity?.takeIf { it.action == MediaStore.ACTION_IMAGE_CAPTURE })
    }
}
