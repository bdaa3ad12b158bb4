/*
 * Launches the app twice under Robolectric, with one workout row already in the database, and
 * checks the analytics events and that the install id survives the second launch. It also checks
 * that the to_background_sync work started by stopping the first activity uploads the workout to
 * the API and marks the row synced.
 */
package velrato.android.virtuagym

import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import velrato.android.common.VelratoAppBase

class VirtuagymTest : AppTest() {
    @Test
    fun startLogsTheFirstLaunchOnceAndSyncsOnStop() {
        val db = Virtuagym.instance.fitnessDatabase.writableDatabase
        db.execSQL("INSERT INTO workouts (guid, duration, calories, distance, fitpoints) VALUES ('w1', 600, 80, 1500, 3)")
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        Robolectric.buildActivity(FragmentActivity::class.java).setup().pause().stop()
        // This is read after the first launch, so the check below shows that the second launch
        // keeps the same id.
        val installId = VelratoAppBase.prefs.getString("install_id", "")
        idle()
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        assertEquals(listOf("app_first_launch", "app_opened", "app_opened"), ShadowLog.getLogsForTag("Analytics").map { it.msg.removePrefix("event ") })
        // 36 is the length of a hyphenated UUID string.
        assertEquals(36, installId!!.length)
        assertEquals(installId, VelratoAppBase.prefs.getString("install_id", ""))
        val work = WorkManager.getInstance(Virtuagym.instance).getWorkInfosForUniqueWork("to_background_sync")
        // Waits until some work info of the unique work has finished before the upload is checked.
        idle { work.get().any { it.state.isFinished } }
        assertEquals("w1", api.workouts.single().getString("guid"))
        db.rawQuery("SELECT synced FROM workouts", null).use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
    }
}
