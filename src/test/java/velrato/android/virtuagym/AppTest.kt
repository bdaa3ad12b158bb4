package velrato.android.virtuagym

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.ApiStub
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.http.HttpRequester
import java.time.Duration

/** The app from the manifest, pointed at a fresh API stand-in, signed in as its demo user. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
abstract class AppTest {
    val api = ApiStub()

    init {
        // commit writes synchronously, so the prefs are in place before any screen reads them.
        VelratoAppBase.prefs.edit().putString(HttpRequester.BASE_URL_KEY, api.baseUrl).putString("access_token", ApiStub.DEMO_TOKEN).commit()
    }

    @After
    fun stopApi() = api.close()

    /** Runs the main looper and gives the IO threads time: 1 s, or until the condition holds (10 s at most). */
    fun idle(until: (() -> Boolean)? = null) {
        // The condition is checked only after a round, so one that is already true still idles 100
        // ms. The 25 ms sleep lets background threads run.
        repeat(if (until == null) 40 else 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until?.invoke() == true) return
            Thread.sleep(25)
        }
    }

    /** Answers the system's permission request as the user would, for all it asked. */
    fun answerPermissions(activity: Activity, granted: Boolean) {
        // Expects the latest activity started for a result to be the permission request.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        if (granted) shadowOf(activity.application).grantPermissions(*names)
        // One result per requested name, all granted or all denied.
        val results = IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        idle()
    }
}
