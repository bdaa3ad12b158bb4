/*
 * Runs the Health Connect onboarding step. Flipping the switch requests permissions or disables
 * the connection, inside the presenter's coroutine scope. The permission result then connects
 * Health Connect or counts a denial.
 */
package velrato.android.virtuagym.presentation.screen.onboarding.healthconnect.presenter

import kotlinx.coroutines.launch
import velrato.android.common.presentation.base.Presenter
import velrato.android.features.connections.domain.model.healthconnect.HealthConnectPermissionInteractor
import javax.inject.Inject

class HealthConnectIntakePresenter @Inject constructor(
    private val healthConnectPermissionInteractor: HealthConnectPermissionInteractor,
) : Presenter() {

    interface View {
        fun bindHealthConnectItem()
        fun showPromptDialog()
        suspend fun askHealthConnectPermissionsIfNeeded()
        suspend fun disableHealthConnect(enabled: Boolean)
        fun connectHealthConnect()
        fun onHealthConnectUnavailable()
    }

    /**
     * Must be set before any call here.
     */
    lateinit var view: View

    fun onResume() = refresh()

    fun refresh() = view.bindHealthConnectItem()

    fun onHealthConnectToggled(isChecked: Boolean) = scope.launch {
        if (isChecked) view.askHealthConnectPermissionsIfNeeded() else view.disableHealthConnect(false)
    }

    /** Granted permissions connect; refusals are counted, and from the second on the settings are offered. */
    fun onHealthConnectPermissionsResult(grantedPermissions: Set<String>) = when {
        grantedPermissions.isNotEmpty() -> view.connectHealthConnect()
        // Example: with no permissions granted, countDenial answering 1 only refreshes, while
        // answering 2 or more also shows the prompt.
        healthConnectPermissionInteractor.countDenial() >= 2 -> view.showPromptDialog().also { refresh() }
        else -> refresh()
    }
}
