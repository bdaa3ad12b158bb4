/*
 * Models the rows of the connection overview: a common base with a name and an optional switch
 * state, one subclass per row kind, and ConnectionOverviewModel, which builds the lists per
 * filter. The model is activity-scoped, so UserConnectionPresenter.reload and
 * ConnectionOverviewPresenter.refresh share its userConnections within one ActivityComponent.
 */
package velrato.android.virtuagym.presentation.screen.connectionoverview.base.view

import velrato.android.features.connections.domain.model.googlefit.GoogleFit
import velrato.android.features.connections.domain.model.healthconnect.HealthConnect
import velrato.android.virtuagym.data.injection.ActivityScope
import javax.inject.Inject

/**
 * A null isChecked means the row has no switch; only the Health Connect and GoogleFit items pass a
 * value.
 */
abstract class ConnectionOverviewAdapterItem(val name: String, val isChecked: Boolean? = null) {

    fun interface ConnectionOverviewAdapterClickCallback {
        fun onClick(item: ConnectionOverviewAdapterItem)
    }

    fun interface ConnectionOverviewAdapterToggleCallback {
        fun onToggle(item: ConnectionOverviewAdapterItem, isChecked: Boolean)
    }
}

/**
 * A null app or connection gives an empty name, here and in the connection-based items below.
 */
class ThirdPartyAppOverviewAdapterItem(val thirdPartyApp: ThirdPartyApp?) : ConnectionOverviewAdapterItem(thirdPartyApp?.name.orEmpty())

class ThirdPartyDeviceOverviewAdapterItem(name: String, val thirdPartyUrl: String) : ConnectionOverviewAdapterItem(name)

class UserConnectionOverviewAdapterItem(val connection: UserConnection?) : ConnectionOverviewAdapterItem(connection?.name.orEmpty())

class GarminOverviewAdapterItem(val connection: UserConnection?) : ConnectionOverviewAdapterItem(connection?.name.orEmpty())

class ManualConnectionOverviewAdapterItem(val connection: UserConnection?) : ConnectionOverviewAdapterItem(connection?.name.orEmpty())

class HealthConnectOverviewAdapterItem(isConnected: Boolean) : ConnectionOverviewAdapterItem("Health Connect", isConnected)

class GoogleFitOverviewAdapterItem(isConnected: Boolean) : ConnectionOverviewAdapterItem("Google Fit", isConnected)

/**
 * connectUrl stays empty unless given; ConnectionOverviewPresenter opens it only for the APP type.
 */
class ThirdPartyApp(val type: Type, val name: String, val connectUrl: String = "") {
    enum class Type { BLE_HEART_RATE_MONITOR, ONYX_SE_SCALE, APP }
}

/**
 * type picks the row kind in getExternalConnections.
 */
class UserConnection(val id: Long, val name: String, val type: String)

/**
 * What the screen lists: the devices and apps the app supports, and the user's own connections as
 * the API last gave them.
 */
@ActivityScope
class ConnectionOverviewModel @Inject constructor(private val healthConnect: HealthConnect, private val googleFit: GoogleFit) {

    /**
     * Written by UserConnectionPresenter.reload and empty until the first load.
     */
    var userConnections = listOf<UserConnection>()

    fun getHeartRateMonitors() = listOf(
        ThirdPartyAppOverviewAdapterItem(ThirdPartyApp(ThirdPartyApp.Type.BLE_HEART_RATE_MONITOR, "Bluetooth heart rate monitor")),
        ThirdPartyDeviceOverviewAdapterItem("Heart rate chest strap", "https://shop.velrato.example/heart-rate-strap"),
    )

    fun getScales() = listOf(
        ThirdPartyAppOverviewAdapterItem(ThirdPartyApp(ThirdPartyApp.Type.ONYX_SE_SCALE, "Onyx SE scale")),
        ThirdPartyDeviceOverviewAdapterItem("Body composition scale", "https://shop.velrato.example/scale"),
    )

    /**
     * Connection states are read at each call. Example: user connections of types "garmin",
     * "manual" and any other give six rows: the three fixed ones, then a
     * GarminOverviewAdapterItem, a ManualConnectionOverviewAdapterItem and a
     * UserConnectionOverviewAdapterItem.
     */
    fun getExternalConnections() = listOf(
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
