package velrato.android.virtuagym

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.ApiStub
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.http.HttpRequester
import velrato.android.virtuagym.domain.sync.worker.FitnessSyncWorkerType

@RunWith(RobolectricTestRunner::class)
class VirtuagymTest {
    private val api = ApiStub()

    @After
    fun stop() = api.close()

    @Test
    fun startLogsFirstLaunchOnceAndSyncsOnStop() {
        VelratoAppBase.prefs.edit().putString(HttpRequester.BASE_URL_KEY, api.baseUrl).putString("access_token", ApiStub.DEMO_TOKEN).commit()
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
        val deadline = System.currentTimeMillis() + 10_000
        while (work.get().none { it.state == WorkInfo.State.SUCCEEDED } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals("w1", api.workouts.single().getString("guid"))
        db.rawQuery("SELECT synced FROM workouts WHERE guid = ?", arrayOf("w1")).use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
    }
}
