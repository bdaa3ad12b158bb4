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

/** Runs each test with the app from the manifest pointed at a fresh API stand-in, as the demo user. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
abstract class AppTest {
    val api = ApiStub()

    init {
        VelratoAppBase.prefs.edit().putString(HttpRequester.BASE_URL_KEY, api.baseUrl).putString("access_token", ApiStub.DEMO_TOKEN).commit()
    }

    @After
    fun stopApi() = api.close()

    /** Answers the system's last permission request, for all it asked, as the user would. */
    fun answerPermissions(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        if (granted) shadowOf(activity.application).grantPermissions(*names)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
        idle()
    }

    /** Lets the main looper and the Rx IO threads run until nothing is left or the condition holds. */
    fun idle(until: () -> Boolean = { false }) {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(25)
        }
    }
}
