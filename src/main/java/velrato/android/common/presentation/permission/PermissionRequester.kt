/*
 * PermissionResult wraps the granted flag. PermissionRequester asks for a single permission
 * through the activity's result registry and passes the answer to the callback.
 */
package velrato.android.common.presentation.permission

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import javax.inject.Inject

class PermissionResult(private val granted: Boolean) {
    fun isGranted() = granted
}

class PermissionRequester @Inject constructor(private val activity: FragmentActivity) {

    /** Answers once the system's permission request has, or at once for a permission already held. */
    fun requestPermission(permission: String, callback: (PermissionResult) -> Unit) {
        // Declared before it is assigned, so the callback can unregister its own launcher.
        lateinit var launcher: ActivityResultLauncher<String>
        // The launcher is registered without a lifecycle owner, so it stays until unregistered.
        // Unregistering on the first result frees the key for the next request of the same
        // permission.
        launcher = activity.activityResultRegistry.register("permission.$permission", ActivityResultContracts.RequestPermission()) { granted ->
            launcher.unregister()
            callback(PermissionResult(granted))
        }
        launcher.launch(permission)
    }
}
