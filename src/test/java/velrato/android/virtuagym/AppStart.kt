/*
 * Runs as a test that opens one activity against a seeded workout, then prints the activity's
 * visible texts and saves a PNG of it. The steps are: run the androidx.startup initializers,
 * insert a workout row with guid 'demo', build the intent with typed extras, create and set up the
 * activity, and let AppTest.idle settle it. Only then are the window's texts walked and the window
 * drawn.
 */
package velrato.android.virtuagym

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.startup.InitializationProvider
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.model.ConnectionListFilterItem.ConnectionFilter
import java.io.File

/** The app's start (README): the screen -Dscreen with the -Dextras "key=value,...", its texts printed and its picture written. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart : AppTest() {
    @Test
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // Seeds one workout under guid 'demo', with text columns that use the ';' and ','
        // separators TrainingSummaryPresenter parses.
        Virtuagym.instance.fitnessDatabase.writableDatabase.execSQL(
            "INSERT INTO workouts (guid, duration, calories, distance, fitpoints, gps_points, heart_rates, muscle_groups) " +
                "VALUES ('demo', 2710, 420, 6400, 15, '52.37,4.89;52.38,4.9;52.39,4.91', '118,150,162,131', 'chest,legs')",
        )
        val intent = Intent().setClassName(Virtuagym.instance, System.getProperty("screen")!!)
        // Pieces without '=' are dropped, and only the first '=' splits, so a value may itself
        // contain '='.
        System.getProperty("extras").orEmpty().split(',').filter { '=' in it }.map { it.split('=', limit = 2) }.forEach { (key, value) ->
            val enum = (AnalyticsScreen.entries + ConnectionFilter.entries).firstOrNull { it.name == value }
            when {
                // A value that names an entry of either enum is passed as that enum. If both enums
                // have the name, AnalyticsScreen's entry wins because it comes first in the list.
                enum != null -> intent.putExtra(key, enum)
                // Only lowercase "true" or "false" become booleans, and every other value stays a
                // string.
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        val root = activity.window.decorView
        // A view that is not VISIBLE is skipped along with everything under it. Only the view's
        // own visibility is checked.
        fun texts(view: View): List<CharSequence> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text)
            else -> (view as? ViewGroup)?.children?.flatMap { texts(it) }?.toList().orEmpty()
        }
        texts(root).filter { it.isNotBlank() }.forEach(::println)
        // The picture takes the window's laid-out size, which the w411dp-h891dp qualifiers set.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The relative path puts the file under the working directory's target folder, and that
        // folder must already exist for the stream to open.
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
