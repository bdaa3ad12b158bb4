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

    lateinit var view: View

    fun onResume() = refresh()

    fun refresh() = view.bindHealthConnectItem()

    fun onHealthConnectToggled(isChecked: Boolean) {
        scope.launch {
            if (isChecked) view.askHealthConnectPermissionsIfNeeded() else view.disableHealthConnect(false)
        }
    }

    /**
     * Granted permissions connect; a refusal is counted, and from the second on the user is asked
     * to grant them in the settings.
     */
    fun onHealthConnectPermissionsResult(grantedPermissions: Set<String>) {
        if (grantedPermissions.isNotEmpty()) {
            view.connectHealthConnect()
            return
        }
        if (healthConnectPermissionInteractor.countDenial() >= 2) view.showPromptDialog()
        refresh()
    }
}
