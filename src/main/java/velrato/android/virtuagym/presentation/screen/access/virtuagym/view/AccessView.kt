/*
 * Shows the login screen's dialogs on the injected activity.
 */
package velrato.android.virtuagym.presentation.screen.access.virtuagym.view

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import velrato.virtuagym.client.android.R
import javax.inject.Inject

class AccessView @Inject constructor(private val activity: FragmentActivity) {

    private var loadingDialog: AlertDialog? = null

    fun showLoadingDialog() {
        // At most one loading dialog is kept, so repeated calls do not stack; the user cannot
        // cancel it.
        if (loadingDialog == null) {
            loadingDialog = AlertDialog.Builder(activity).setMessage(R.string.loading).setCancelable(false).show()
        }
    }

    fun hideLoadingDialog() {
        loadingDialog?.dismiss()
        // Clearing the field lets the next show call build a new dialog, and hiding twice does
        // nothing.
        loadingDialog = null
    }

    fun showOfflineDialog() {
        AlertDialog.Builder(activity).setMessage(R.string.offline).setPositiveButton(android.R.string.ok, null).show()
    }
}
