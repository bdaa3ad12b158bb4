package velrato.android.virtuagym

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import velrato.android.common.VelratoAppBase
import velrato.android.virtuagym.domain.sync.worker.FitnessSyncWorkerType

class VirtuagymTest : AppTest() {
    @Test
    fun startLogsFirstLaunchOnceAndSyncsOnStop() {
        val db = Virtuagym.instance.fitnessDatabase.writableDatabase
        db.execSQL("INSERT INTO workouts (guid, duration, calories, distance, fitpoints) VALUES ('w1', 600, 80, 1500.0, 3)")
        Robolectric.setupContentProvider(InitializationProvider::class.java)

        val first = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val installId = VelratoAppBase.prefs.getString("install_id", "")!!
        assertTrue(installId.isNotBlank())
        first.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        Robolectric.buildActivity(FragmentActivity::class.java).setup()

        val events = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        assertEquals(listOf("event app_first_launch", "event app_opened", "event app_opened"), events)
        assertEquals(installId, VelratoAppBase.prefs.getString("install_id", ""))

        val work = WorkManager.getInstance(Virtuagym.instance).getWorkInfosForUniqueWork(FitnessSyncWorkerType.TO_BACKGROUND_SYNC.type)
        idle { work.get().any { it.state == WorkInfo.State.SUCCEEDED } }
        assertEquals("w1", api.workouts.single().getString("guid"))
        db.rawQuery("SELECT synced FROM workouts WHERE guid = ?", arrayOf("w1")).use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
    }
}
