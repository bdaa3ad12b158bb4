/*
 * Holds Health Connect's connection state as read once, when the item is built.
 */
package velrato.android.virtuagym.presentation.screen.connectionoverview.externalconnection.model

import velrato.android.features.connections.domain.model.healthconnect.HealthConnect

class HealthConnectConnectionListItem(healthConnect: HealthConnect) {
    val isConnected = healthConnect.isConnected
}
