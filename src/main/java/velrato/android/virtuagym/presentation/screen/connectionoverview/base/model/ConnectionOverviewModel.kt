package velrato.android.virtuagym.presentation.screen.connectionoverview.base.model

import velrato.android.features.connections.domain.model.googlefit.GoogleFit
import velrato.android.features.connections.domain.model.healthconnect.HealthConnect
import velrato.android.virtuagym.data.injection.ActivityScope
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.ConnectionOverviewAdapterItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.GarminOverviewAdapterItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.GoogleFitOverviewAdapterItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.HealthConnectOverviewAdapterItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.ManualConnectionOverviewAdapterItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.ThirdPartyAppOverviewAdapterItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.ThirdPartyDeviceOverviewAdapterItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.UserConnectionOverviewAdapterItem
import javax.inject.Inject

class ThirdPartyApp(val type: Type, val name: String, val connectUrl: String = "") {
    enum class Type { BLE_HEART_RATE_MONITOR, ONYX_SE_SCALE, APP }
}

class UserConnection(val id: Long, val name: String, val type: String)

/**
 * What the screen lists: the devices and apps that the app supports, and the user's own
 * connections as the API last gave them.
 */
@ActivityScope
class ConnectionOverviewModel @Inject constructor(
    private val healthConnect: HealthConnect,
    private val googleFit: GoogleFit,
) {

    var userConnections: List<UserConnection> = emptyList()

    fun getHeartRateMonitors(): List<ConnectionOverviewAdapterItem> = listOf(
        ThirdPartyAppOverviewAdapterItem(ThirdPartyApp(ThirdPartyApp.Type.BLE_HEART_RATE_MONITOR, "Bluetooth heart rate monitor")),
        ThirdPartyDeviceOverviewAdapterItem("Heart rate chest strap", "https://shop.velrato.example/heart-rate-strap"),
    )

    fun getScales(): List<ConnectionOverviewAdapterItem> = listOf(
        ThirdPartyAppOverviewAdapterItem(ThirdPartyApp(ThirdPartyApp.Type.ONYX_SE_SCALE, "Onyx SE scale")),
        ThirdPartyDeviceOverviewAdapterItem("Body composition scale", "https://shop.velrato.example/scale"),
    )

    fun getExternalConnections(): List<ConnectionOverviewAdapterItem> = listOf(
        HealthConnectOverviewAdapterItem(healthConnect.isConnected),
        GoogleFitOverviewAdapterItem(googleFit.isConnected),
        ThirdPartyAppOverviewAdapterItem(ThirdPartyApp(ThirdPartyApp.Type.APP, "Fitbit", "https://connect.velrato.example/fitbit")),
    ) + userConnections.map {
        when (it.type) {
            "garmin" -> GarminOverviewAdapterItem(it)
            "manual" -> ManualConnectionOverviewAdapterItem(it)
            else -> UserConnectionOverviewAdapterItem(it)
        }
    }
}
