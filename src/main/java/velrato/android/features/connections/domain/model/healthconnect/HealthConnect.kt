package velrato.android.features.connections.domain.model.healthconnect

import velrato.android.common.VelratoAppBase
import javax.inject.Inject

/**
 * Whether the user has Health Connect connected, kept in the preferences. Its records belong to
 * Health Connect itself, which is not part of this project: nothing runs here to stop.
 */
class HealthConnect @Inject constructor() {

    /**
     * Same key as HealthConnectPermissionInteractor's enabled flag, so connect and
     * setHealthConnectEnabled change one value.
     */
    val isConnected get() = VelratoAppBase.prefs.getBoolean(HealthConnectPermissionInteractor.ENABLED_KEY, false)

    fun connect() = VelratoAppBase.prefs.edit().putBoolean(HealthConnectPermissionInteractor.ENABLED_KEY, true).apply()

    fun disconnect() = VelratoAppBase.prefs.edit().putBoolean(HealthConnectPermissionInteractor.ENABLED_KEY, false).apply()

    fun stop() {}
}
