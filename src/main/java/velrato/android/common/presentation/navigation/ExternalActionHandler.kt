/*
 * Opens a URL with an ACTION_VIEW intent from the activity. When no app can handle the intent,
 * startActivity throws ActivityNotFoundException.
 */
package velrato.android.common.presentation.navigation

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import javax.inject.Inject

class ExternalActionHandler @Inject constructor(private val activity: FragmentActivity) {

    fun openInBrowser(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
