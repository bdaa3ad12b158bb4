package velrato.android.features.connections.domain.model.healthconnect

import velrato.android.common.VelratoAppBase
import javax.inject.Inject

/**
 * The app's link to Health Connect: whether the user has it connected, kept in the preferences.
 * Reading and writing records belongs to Health Connect itself, which is not part of this project.
 */
class HealthConnect @Inject constructor() {

    val isConnected get() = VelratoAppBase.prefs.getBoolean(HealthConnectPermissionInteractor.ENABLED_KEY, false)

    fun connect() = setConnected(true)

    fun disconnect() = setConnected(false)

    /**
     * Nothing of Health Connect runs in the background here, so there is nothing to stop.
     */
    fun stop() {}

    private fun setConnected(connected: Boolean) {
        VelratoAppBase.prefs.edit().putBoolean(HealthConnectPermissionInteractor.ENABLED_KEY, connected).apply()
    }
}
