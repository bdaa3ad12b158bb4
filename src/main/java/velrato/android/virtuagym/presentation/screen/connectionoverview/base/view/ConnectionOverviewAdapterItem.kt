package velrato.android.virtuagym.presentation.screen.connectionoverview.base.view

import velrato.android.virtuagym.presentation.screen.connectionoverview.base.model.ThirdPartyApp
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.model.UserConnection

/**
 * A row of the connected devices list: a name and, for the switches, whether it is on.
 */
abstract class ConnectionOverviewAdapterItem(val name: String, val isChecked: Boolean? = null) {

    fun interface ConnectionOverviewAdapterClickCallback {
        fun onClick(item: ConnectionOverviewAdapterItem)
    }

    fun interface ConnectionOverviewAdapterToggleCallback {
        fun onToggle(item: ConnectionOverviewAdapterItem, isChecked: Boolean)
    }
}

class ThirdPartyAppOverviewAdapterItem(val thirdPartyApp: ThirdPartyApp?) : ConnectionOverviewAdapterItem(thirdPartyApp?.name.orEmpty())

class ThirdPartyDeviceOverviewAdapterItem(name: String, val thirdPartyUrl: String) : ConnectionOverviewAdapterItem(name)

class UserConnectionOverviewAdapterItem(val connection: UserConnection?) : ConnectionOverviewAdapterItem(connection?.name.orEmpty())

class GarminOverviewAdapterItem(val connection: UserConnection?) : ConnectionOverviewAdapterItem(connection?.name.orEmpty())

class ManualConnectionOverviewAdapterItem(val connection: UserConnection?) : ConnectionOverviewAdapterItem(connection?.name.orEmpty())

class HealthConnectOverviewAdapterItem(isConnected: Boolean) : ConnectionOverviewAdapterItem("Health Connect", isConnected)

class GoogleFitOverviewAdapterItem(isConnected: Boolean) : ConnectionOverviewAdapterItem("Google Fit", isConnected)
