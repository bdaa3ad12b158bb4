/*
 * Checks the HealthConnectPermissions entries with checkSelfPermission and stores the enabled flag
 * that HealthConnect also reads. It also keeps a running count of denials in the preferences.
 */
package velrato.android.features.connections.domain.model.healthconnect

import android.content.Context
import android.content.pm.PackageManager
import velrato.android.common.VelratoAppBase
import javax.inject.Inject

/** Health Connect's permissions (the platform's, from Android 14 on), the user's denials and the enabled flag. */
class HealthConnectPermissionInteractor @Inject constructor(private val context: Context) {

    /**
     * True only when every listed permission is granted; a single missing one fails the check.
     */
    suspend fun arePermissionsGranted() =
        HealthConnectPermissions.entries.all { context.checkSelfPermission(it.permission) == PackageManager.PERMISSION_GRANTED }

    /**
     * Writes the same ENABLED_KEY that HealthConnect.connect and disconnect write, so either side
     * changes what isConnected reports.
     */
    suspend fun setHealthConnectEnabled(enabled: Boolean) = VelratoAppBase.prefs.edit().putBoolean(ENABLED_KEY, enabled).apply()

    /** Counts one more refusal of the permissions; returns the count. */
    fun countDenial() = (VelratoAppBase.prefs.getInt(DENIED_AMOUNT_KEY, 0) + 1).also { VelratoAppBase.prefs.edit().putInt(DENIED_AMOUNT_KEY, it).apply() }

    companion object {
        const val ENABLED_KEY = "health_connect.enabled"
        /**
         * countDenial adds one on each call: with 2 stored, it writes and returns 3.
         */
        const val DENIED_AMOUNT_KEY = "health_connect.permission_denied_amount"
    }

    /**
     * Any entry added here is also required by arePermissionsGranted.
     */
    enum class HealthConnectPermissions(val permission: String) {
        READ_EXERCISE("android.permission.health.READ_EXERCISE"),
        WRITE_EXERCISE("android.permission.health.WRITE_EXERCISE"),
        READ_HEART_RATE("android.permission.health.READ_HEART_RATE"),
    }
}
