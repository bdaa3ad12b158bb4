/*
 * Drives the connection overview screen. ConnectionOverviewPresenter fills each filter's rows from
 * the shared ConnectionOverviewModel and hands clicks to three helpers.
 * ConnectionListenersPresenter checks Health Connect permissions, and ConnectionsPresenter
 * switches the GoogleFit connection. UserConnectionPresenter loads and deletes the user's
 * connections over HTTP, writes them into the model and asks the view to refresh. The screen must
 * set the main view field and each helper's view or listener, and a delete goes through a prompt.
 */
package velrato.android.virtuagym.presentation.screen.connectionoverview.base.presenter

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.launch
import org.json.JSONObject
import rx.Observable
import rx.subscriptions.CompositeSubscription
import velrato.android.common.data.http.HttpRequester
import velrato.android.common.extensions.applySchedulers
import velrato.android.common.presentation.base.Presenter
import velrato.android.common.presentation.navigation.ExternalActionHandler
import velrato.android.features.connections.domain.model.googlefit.GoogleFitInteractor
import velrato.android.features.connections.domain.model.healthconnect.HealthConnect
import velrato.android.features.connections.domain.model.healthconnect.HealthConnectPermissionInteractor
import velrato.android.features.devices.presentation.widget.bleScanner.BLEDeviceScannerDialog
import velrato.android.features.devices.presentation.widget.bleScanner.OnyxSeDeviceScannerDialog
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.model.ConnectionListFilterItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.model.ConnectionListFilterItem.ConnectionFilter
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.ConnectionOverviewModel
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.ThirdPartyApp
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.UserConnection
import velrato.virtuagym.client.android.R
import javax.inject.Inject

class ConnectionOverviewPresenter @Inject constructor(
    val model: ConnectionOverviewModel,
    val listeners: ConnectionListenersPresenter,
    val connections: ConnectionsPresenter,
    val userConnectionPresenter: UserConnectionPresenter,
    private val healthConnectPermissionInteractor: HealthConnectPermissionInteractor,
    private val externalActionHandler: ExternalActionHandler,
) : Presenter() {

    /**
     * Implemented by the screen; the presenters reach the screen only through these calls.
     */
    interface View {
        val preselectedConnectionFilter: ConnectionFilter?
        fun refreshContent()
        fun updateFilters(filterItems: List<ConnectionListFilterItem>)
        fun showConnections(items: ArrayList<ConnectionListFilterItem>)
        fun showPromptDialog()
        fun showOnyxScannerDialog(dialog: OnyxSeDeviceScannerDialog)
        fun showBleScannerDialog(dialog: BLEDeviceScannerDialog)
        suspend fun disableHealthConnect(isEnabled: Boolean)
        fun showErrorDialog()
        suspend fun askHealthConnectPermissionsIfNeeded()
        fun showMessageDialog(resTitle: Int, resTitleArgument: Int?)
        fun onHealthConnectDisconnected()
    }

    /**
     * Must be set before refresh or any click handler runs, or the access throws.
     */
    lateinit var view: View

    /**
     * This same list object is passed to showConnections, so the view holds the filters updated
     * here.
     */
    var filterItems = ArrayList<ConnectionListFilterItem>()

    /**
     * The screen can clear this to drop UserConnectionPresenter's pending HTTP calls.
     */
    val subscriptions get() = userConnectionPresenter.subscriptions

    /**
     * Holds the row picked for deletion from the delete click until the prompt is confirmed
     * through removeConnectedThirdPartyApp; a second click before that replaces it.
     */
    private var connectionToRemove: UserConnection? = null

    fun refresh() {
        filterItems.forEach {
            // Rebuilds every filter's rows from the model, so the current connection states and
            // the last loaded user connections show; an empty filterItems still calls
            // showConnections with an empty list.
            it.items = when (it.filter) {
                ConnectionFilter.HEART_RATE_MONITORS -> model.getHeartRateMonitors()
                ConnectionFilter.SCALES -> model.getScales()
                ConnectionFilter.EXTERNAL_CONNECTIONS -> model.getExternalConnections()
            }
        }
        view.showConnections(filterItems)
    }

    fun resume() {
        // check runs in a coroutine and reload in an HTTP call, so neither waits for the other,
        // and each reports to the view on its own.
        listeners.check()
        userConnectionPresenter.reload()
    }

    /**
     * The when covers every ThirdPartyApp.Type: the scanner types get a dialog holding the
     * fragment manager, and APP opens its connectUrl.
     */
    fun handleThirdPartyAppExternalClicked(fragmentManager: FragmentManager, thirdPartyApp: ThirdPartyApp) = when (thirdPartyApp.type) {
        ThirdPartyApp.Type.BLE_HEART_RATE_MONITOR -> view.showBleScannerDialog(BLEDeviceScannerDialog().apply { manager = fragmentManager })
        ThirdPartyApp.Type.ONYX_SE_SCALE -> view.showOnyxScannerDialog(OnyxSeDeviceScannerDialog().apply { manager = fragmentManager })
        ThirdPartyApp.Type.APP -> externalActionHandler.openInBrowser(thirdPartyApp.connectUrl)
    }

    fun handleUserConnectionDeleteButtonClicked(connection: UserConnection) {
        connectionToRemove = connection
        view.showPromptDialog()
    }

    fun handleGarminConnectDeleteButtonClicked(connection: UserConnection) = handleUserConnectionDeleteButtonClicked(connection)

    fun handleGarminConnectDetailsButtonClicked(connection: UserConnection) =
        view.showMessageDialog(R.string.connection_garmin_details, R.string.garmin_connect)

    fun handleManualConnectionEditButtonClicked(connection: UserConnection) = view.showMessageDialog(R.string.connection_manual_edit, null)

    /**
     * isChecked is not read, so the view's permission request runs for both switch states.
     */
    suspend fun handleHealthConnectEnabledButtonClicked(isChecked: Boolean) = view.askHealthConnectPermissionsIfNeeded()

    fun handleGoogleFitEnabledButtonClicked(isChecked: Boolean) = connections.setGoogleFitConnected(isChecked)

    /** Granted permissions connect Health Connect; none granted counts one more denial. */
    fun handleHealthConnectPermissionsResult(grantedPermissions: Set<String>) {
        // Example: an empty set counts a denial and leaves Health Connect as it was, while any
        // granted permission connects it.
        if (grantedPermissions.isEmpty()) healthConnectPermissionInteractor.countDenial() else connections.healthConnect.connect()
        // The refresh rebuilds the rows so the Health Connect row shows the new state.
        refresh()
    }

    fun removeConnectedThirdPartyApp() {
        // Does nothing when no row was picked; the field is cleared either way, so a later confirm
        // cannot delete the same row again.
        connectionToRemove?.let { userConnectionPresenter.remove(it) }
        connectionToRemove = null
    }
}

/** Tells the view when Health Connect, connected in the app, has lost its permissions. */
class ConnectionListenersPresenter @Inject constructor(
    private val healthConnect: HealthConnect,
    private val healthConnectPermissionInteractor: HealthConnectPermissionInteractor,
) : Presenter() {
    /**
     * While this is null, check shows nothing.
     */
    var view: ConnectionOverviewPresenter.View? = null

    fun check() = scope.launch {
        // Fires only when the app counts Health Connect as connected but its permissions are not
        // granted.
        if (healthConnect.isConnected && !healthConnectPermissionInteractor.arePermissionsGranted()) view?.onHealthConnectDisconnected()
    }
}

/**
 * Switches the GoogleFit connection on or off, then asks listener, if set, to redraw.
 */
class ConnectionsPresenter @Inject constructor(val googleFitInteractor: GoogleFitInteractor, val healthConnect: HealthConnect) {
    var listener: ConnectionOverviewPresenter.View? = null

    fun setGoogleFitConnected(connected: Boolean) {
        googleFitInteractor.googleFit.run { if (connected) connect() else disconnect() }
        listener?.refreshContent()
    }
}

/** The user's own connections, kept on the API. */
class UserConnectionPresenter @Inject constructor(private val model: ConnectionOverviewModel, private val httpRequester: HttpRequester) {
    var view: ConnectionOverviewPresenter.View? = null
    val subscriptions = CompositeSubscription()

    /**
     * Replaces model.userConnections with the response's connections array, reading each entry as
     * id, name and type.
     */
    fun reload() = call("GET", "/connections") { body ->
        val connections = JSONObject(body).getJSONArray("connections")
        model.userConnections = (0 until connections.length()).map {
            connections.getJSONObject(it).run { UserConnection(getLong("id"), getString("name"), getString("type")) }
        }
    }

    /**
     * A successful DELETE triggers reload, so refreshContent runs twice: once after the delete and
     * once after the new list arrives.
     */
    fun remove(connection: UserConnection) = call("DELETE", "/connections/${connection.id}") { reload() }

    /**
     * Every call joins subscriptions. A response that is not successful shows the error dialog and
     * skips onSuccess, and an error thrown by the request shows the same dialog.
     */
    private fun call(method: String, path: String, onSuccess: (String) -> Unit) {
        subscriptions.add(
            Observable.fromCallable { httpRequester.request(method, path, null, HttpRequester.bearerAuth()) }
                .applySchedulers()
                .subscribe({ response ->
                    if (!response.isSuccessful()) return@subscribe view?.showErrorDialog() ?: Unit
                    // onSuccess runs first so that refreshContent sees the updated model.
                    onSuccess(response.body)
                    view?.refreshContent()
                }, { view?.showErrorDialog() }),
        )
    }
}
