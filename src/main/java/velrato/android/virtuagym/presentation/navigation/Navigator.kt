package velrato.android.virtuagym.presentation.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import velrato.android.logging.Logger
import javax.inject.Inject

class Navigator @Inject constructor(private val activity: FragmentActivity) {

    /** Opens the fitpoints introduction, a screen of the full app that this project does not hold. */
    fun navigateToFitpointsSplash() {
        try {
            // Limited to this package, so only an activity of the app itself can take the action;
            // with no match startActivity throws, which is logged instead of crashing.
            activity.startActivity(Intent(ACTION_FITPOINTS_SPLASH).setPackage(activity.packageName))
        } catch (e: ActivityNotFoundException) {
            Logger.logException(e)
        }
    }

    companion object {
        const val ACTION_FITPOINTS_SPLASH = "velrato.android.virtuagym.action.FITPOINTS_SPLASH"
    }
}
