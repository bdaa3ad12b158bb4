package velrato.android.common.presentation.permission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import javax.inject.Inject

class PermissionResult(private val granted: Boolean) {
    fun isGranted() = granted
}

class PermissionRequester @Inject constructor(private val activity: FragmentActivity) {

    /** Answers at once for a permission already held, else after the system's permission request. */
    fun requestPermission(permission: String, callback: (PermissionResult) -> Unit) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback(PermissionResult(true))
            return
        }
        lateinit var launcher: ActivityResultLauncher<String>
        launcher = activity.activityResultRegistry.register("permission.$permission", ActivityResultContracts.RequestPermission()) { granted ->
            launcher.unregister()
            callback(PermissionResult(granted))
        }
        launcher.launch(permission)
    }
}
