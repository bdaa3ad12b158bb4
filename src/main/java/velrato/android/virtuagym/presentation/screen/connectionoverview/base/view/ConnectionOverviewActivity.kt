/*
 * Shows the user's connections (devices, third-party apps and services, Health Connect, Google
 * Fit) in a filterable list and sends every user action to ConnectionOverviewPresenter, which
 * calls back through the View interface this activity implements. onCreate inflates the layout,
 * injects dependencies and wires the adapter callbacks. It then builds the filter items from the
 * presenter's model and starts the first refresh and reload. The filter buttons and onCreate share
 * the presenter's filterItems list and update its isSelected flags before each refresh. A Health
 * Connect permission request goes either through a registered result launcher or, after repeated
 * denials, to a system settings screen, and onPause and onResume stop and restart the presenter's
 * work.
 */
package velrato.android.virtuagym.presentation.screen.connectionoverview.base.view

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import velrato.android.common.VelratoAppBase
import velrato.android.common.extensions.applyListDefaults
import velrato.android.common.extensions.applyStatusBarPadding
import velrato.android.common.extensions.bindBottomNavigationBarPadding
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.setOnThrottledClickListener
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.navigation.ExternalActionHandler
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.prompt.PromptDialog
import velrato.android.common.presentation.widget.recyclerviewdecoration.VerticalSpaceItemDecoration
import velrato.android.common.presentation.widget.tabbutton.BrandAwareFilledSelectionButton
import velrato.android.features.connections.domain.model.googlefit.GoogleFit
import velrato.android.features.connections.domain.model.healthconnect.HealthConnect
import velrato.android.features.connections.domain.model.healthconnect.HealthConnectPermissionInteractor
import velrato.android.features.devices.presentation.widget.bleScanner.BLEDeviceScannerDialog
import velrato.android.features.devices.presentation.widget.bleScanner.OnyxSeDeviceScannerDialog
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.model.ConnectionListFilterItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.presenter.ConnectionOverviewPresenter
import velrato.virtuagym.client.android.R
import velrato.virtuagym.client.android.databinding.ActivityConnectionOverviewBinding
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Serves as the presenter's view, its connections listener and the user-connection presenter's
 * view, and all three links are set in onCreate.
 */
class ConnectionOverviewActivity : BaseActivity(), ConnectionOverviewPresenter.View {

    @Inject
    lateinit var healthConnect: HealthConnect

    @Inject
    lateinit var googleFit: GoogleFit

    @Inject
    lateinit var presenter: ConnectionOverviewPresenter

    @Inject
    lateinit var dialogFactory: DialogFactory

    @Inject
    lateinit var adapter: ConnectionOverviewAdapter

    @Inject
    lateinit var externalActionHandler: ExternalActionHandler

    @Inject
    lateinit var healthConnectPermissionInteractor: HealthConnectPermissionInteractor

    /**
     * Inflated on first access, which is the setContentView call in onCreate; NONE uses no
     * locking, so access is expected from the main thread only.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityConnectionOverviewBinding.inflate(layoutInflater) }
    /**
     * Registered in a field initializer so registration happens before the activity is started, as
     * the activity result API requires; the callback gets the set of permissions actually granted
     * and hands it to the presenter.
     */
    private val permissionLauncher: ActivityResultLauncher<Set<String>> = registerForActivityResult(
        PermissionController.createRequestPermissionResultContract(),
    ) { grantedPermissions ->
        presenter.handleHealthConnectPermissionsResult(grantedPermissions)
    }

    /**
     * Read once from the launching intent; null when the extra is missing or createIntent was
     * given null, and then onCreate selects the first available filter.
     */
    override val preselectedConnectionFilter by lazy {
        intent.getSerializableExtra(INPUT_PRESELECTED_FILTER) as ConnectionListFilterItem.ConnectionFilter?
    }

    companion object {
        private const val INPUT_PRESELECTED_FILTER = "preselected_filter"

        /**
         * The filter is stored as a serializable extra under the same key that
         * preselectedConnectionFilter reads back.
         */
        fun createIntent(
            activity: Activity,
            preselectedFilter: ConnectionListFilterItem.ConnectionFilter?,
        ): Intent {
            val intent = Intent(
                activity,
                ConnectionOverviewActivity::class.java
            )
            intent.putExtra(INPUT_PRESELECTED_FILTER, preselectedFilter)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Injection runs after setContentView but before any injected field is used below; moving
        // a use of presenter or adapter above this line would throw on an uninitialized lateinit
        // property.
        Injector.get(this).inject(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setTitle(R.string.connected_devices)
        displayBackArrow(binding.toolbar)

        binding.toolbar.applyStatusBarPadding()
        binding.connectionList.bindBottomNavigationBarPadding(binding.toolbar)
        systemUI = BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV
        binding.connectionList.layoutManager = LinearLayoutManager(this)
        val decoration = VerticalSpaceItemDecoration(resources.getDimension(R.dimen.keyline_margin).toInt(), false)
        binding.connectionList.addItemDecoration(decoration)

        // Third-party apps go to the presenter with the fragment manager and are skipped when the
        // app is null; third-party devices open their URL in the browser; every other item type is
        // ignored.
        adapter.onItemClick = ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback { item ->
            when (item) {
                is ThirdPartyAppOverviewAdapterItem -> {
                    item.thirdPartyApp?.let { presenter.handleThirdPartyAppExternalClicked(supportFragmentManager, it) }
                }
                is ThirdPartyDeviceOverviewAdapterItem -> {
                    externalActionHandler.openInBrowser(item.thirdPartyUrl)
                }
            }
        }

        // Only user connections and Garmin items can be deleted, each through its own presenter
        // handler; an item without a connection does nothing.
        adapter.onItemDelete = ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback { item ->
            when (item) {
                is UserConnectionOverviewAdapterItem -> {
                    item.connection?.let { presenter.handleUserConnectionDeleteButtonClicked(it) }
                }
                is GarminOverviewAdapterItem -> {
                    item.connection?.let { presenter.handleGarminConnectDeleteButtonClicked(it) }
                }
            }
        }

        // Only manual connections can be edited; other item types are ignored.
        adapter.onItemEdit = ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback { item ->
            when (item) {
                is ManualConnectionOverviewAdapterItem -> {
                    item.connection?.let { presenter.handleManualConnectionEditButtonClicked(it) }
                }
            }
        }

        // Only Garmin items have details; the else branch ignores every other type.
        adapter.onItemDetails = ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback { item ->
            when (item) {
                is GarminOverviewAdapterItem -> {
                    item.connection?.let { presenter.handleGarminConnectDetailsButtonClicked(it) }
                }
                else -> {}
            }
        }

        // Gets the new checked state. The Health Connect call runs in lifecycleScope, so it is
        // tied to this activity and cancelled when the activity is destroyed, while the Google Fit
        // call runs directly.
        adapter.onItemToggle = ConnectionOverviewAdapterItem.ConnectionOverviewAdapterToggleCallback { item, isChecked ->
            when (item) {
                is HealthConnectOverviewAdapterItem -> {
                    lifecycleScope.launch {
                        presenter.handleHealthConnectEnabledButtonClicked(isChecked)
                    }
                }

                is GoogleFitOverviewAdapterItem -> {
                    presenter.handleGoogleFitEnabledButtonClicked(isChecked)
                }
            }
        }

        binding.connectionList.adapter = adapter
        binding.connectionList.applyListDefaults()
        binding.connectionList.bindBottomNavigationBarPadding(binding.toolbar)
        binding.connectionList.bindBottomNavigationBarPadding(binding.filterBar)

        // The view must be attached first, because the filter code below reads
        // preselectedConnectionFilter and calls updateFilters through presenter.view.
        presenter.view = this
        val model = presenter.model
        // Adds one filter for each non-empty category, in a fixed order: heart rate monitors,
        // scales, external connections. With no devices and no external connections the list stays
        // empty.
        val availableFilters = ArrayList<ConnectionListFilterItem>()
        if (model.getHeartRateMonitors().isNotEmpty()) {
            availableFilters.add(ConnectionListFilterItem(ConnectionListFilterItem.ConnectionFilter.HEART_RATE_MONITORS))
        }
        if (model.getScales().isNotEmpty()) {
            availableFilters.add(ConnectionListFilterItem(ConnectionListFilterItem.ConnectionFilter.SCALES))
        }
        if (model.getExternalConnections().isNotEmpty()) {
            availableFilters.add(ConnectionListFilterItem(ConnectionListFilterItem.ConnectionFilter.EXTERNAL_CONNECTIONS))
        }
        presenter.filterItems = ArrayList(availableFilters)
        // The guard keeps first() below from running on an empty list and leaves an existing
        // selection untouched.
        if (presenter.filterItems.isNotEmpty() && presenter.filterItems.none { it.isSelected }) {
            // Select the preselected filter when it is available, otherwise the first one
            val preselectedFilter = presenter.view.preselectedConnectionFilter
            // Example: with filters [HEART_RATE_MONITORS, SCALES] and a preselected
            // EXTERNAL_CONNECTIONS, firstOrNull finds nothing and HEART_RATE_MONITORS is selected;
            // with a preselected SCALES, SCALES is selected.
            val selectedItem = preselectedFilter?.let { filter ->
                presenter.filterItems.firstOrNull { it.filter == filter }
            } ?: presenter.filterItems.first()
            selectedItem.isSelected = true
        }
        presenter.view.updateFilters(presenter.filterItems)

        // Refresh comes after the selection is set, the same order the filter buttons use on
        // click.
        presenter.refresh()
        presenter.listeners.view = this

        presenter.connections.listener = this

        // The user-connection presenter gets this view and loads at once; onActivityResult reloads
        // it again on a matching result.
        presenter.userConnectionPresenter.view = this
        presenter.userConnectionPresenter.reload()
    }

    override fun refreshContent() {
        presenter.refresh()
    }

    /**
     * Rebuilds the whole button row on every call, so calling it again after each click does not
     * stack duplicate buttons.
     */
    override fun updateFilters(filterItems: List<ConnectionListFilterItem>) {
        // With one filter or none there is nothing to choose between, so the bar is hidden
        // instead.
        if (filterItems.size > 1) {
            with(binding.filterContainer) {
                removeAllViews()

                filterItems.forEach { filterItem ->
                    val button = BrandAwareFilledSelectionButton(this@ConnectionOverviewActivity)
                    addView(button)
                    button.setText(filterItem.filter.displayResId)
                    // Throttled with a value of 1000 so rapid taps do not fire repeated refreshes.
                    setOnThrottledClickListener(1000, button) {
                        // Leaves exactly the tapped filter selected, e.g. tapping SCALES in
                        // [HEART_RATE_MONITORS, SCALES] clears HEART_RATE_MONITORS, then refreshes
                        // and redraws the row.
                        presenter.filterItems.forEach { it.isSelected = it.filter == filterItem.filter }
                        presenter.refresh()
                        presenter.view.updateFilters(presenter.filterItems)
                    }
                    // isActive is always set, but the style is only refreshed for visible buttons.
                    if (filterItem.isSelected) {
                        button.isActive = true
                        if (button.visibility == View.VISIBLE) {
                            button.updateStyle()
                        }
                    } else {
                        button.isActive = false
                        if (button.visibility == View.VISIBLE) {
                            button.updateStyle()
                        }
                    }
                }
            }
            return
        }
        binding.filterBar.gone()
    }

    override fun showConnections(items: ArrayList<ConnectionListFilterItem>) {
        adapter.setItems(items)
    }

    override fun showPromptDialog() {
        val promptDialog = dialogFactory.j(
            event = null,
            resTitle = R.string.connection_remove_connection_title,
            resQuestion = R.string.connection_remove_connection_question,
            resCancelButton = R.string.cancel,
        )
        // Only the positive answer acts, calling removeConnectedThirdPartyApp; the negative answer
        // does nothing here.
        promptDialog.setOnPromptResultListener(object : PromptDialog.OnPromptResultListener {
            override fun onPromptPositiveResult() {
                presenter.removeConnectedThirdPartyApp()
            }

            override fun onPromptNegativeResult() {}
        })
        promptDialog.show()
    }

    override fun showOnyxScannerDialog(dialog: OnyxSeDeviceScannerDialog) {
        dialog.show()
    }

    override fun showBleScannerDialog(dialog: BLEDeviceScannerDialog) {
        dialog.show()
    }

    /**
     * Writes the given flag as it is, so passing true enables Health Connect; the refresh runs
     * only after the write completes.
     */
    override suspend fun disableHealthConnect(isEnabled: Boolean) {
        healthConnectPermissionInteractor.setHealthConnectEnabled(isEnabled)
        presenter.refresh()
    }

    override fun finish() {
        // Always returns RESULT_OK with the launching intent, so the caller gets the same
        // preselected-filter extra back; the slide animation is applied after super.finish().
        setResult(RESULT_OK, intent)
        super.finish()
        overridePendingTransition(
            R.anim.slide_from_left,
            R.anim.slide_to_right,
        )
    }

    override fun showErrorDialog() {
        dialogFactory.i(
            title = R.string.error,
            description = R.string.message_obtain_trainer_connection_oauth_access_token_error,
        ).show()
    }

    override suspend fun askHealthConnectPermissionsIfNeeded() {
        // With permissions already granted, Health Connect is disconnected and the list refreshed,
        // the same steps as onHealthConnectDisconnected.
        if (healthConnectPermissionInteractor.arePermissionsGranted()) {
            healthConnect.disconnect()
            presenter.refresh()
        } else {
            val permissionsList = HealthConnectPermissionInteractor.HealthConnectPermissions.values().map { it.permission }
            // The stored denial count chooses the path, and a missing value reads as 0: a count of
            // 0 or 1 starts the system permission request for every value in
            // HealthConnectPermissions, while 2 or more opens a settings screen.
            if (VelratoAppBase.prefs.getInt("health_connect.permission_denied_amount", 0) >= 2) {
                // API 34 and up opens the per-app Health Connect permission screen for the package
                // named in the extra; older versions open the general Health Connect settings.
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Intent("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS")
                        .putExtra("android.intent.extra.PACKAGE_NAME", "velrato.android.virtuagym.pro.fitnessaction")
                } else {
                    Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
                }
                startActivity(intent)
            } else {
                // The result arrives in the permissionLauncher callback, not here.
                permissionLauncher.launch(permissionsList.toSet())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Google Fit interactor with its request code first; the user
        // connections then reload only for request code 38 with RESULT_OK.
        presenter.connections.googleFitInteractor.handleActivityResult(requestCode, resultCode)

        presenter.userConnectionPresenter.apply {
            if (requestCode == 38 && resultCode == RESULT_OK) {
                reload()
            }
        }
    }

    override fun showMessageDialog(resTitle: Int, resTitleArgument: Int?) {
        dialogFactory.e(
            title = resTitle,
            titleArgument = resTitleArgument,
        ).show()
    }

    public override fun onPause() {
        super.onPause()
        // Clearing the subscriptions and stopping Health Connect here pairs with presenter.resume
        // in onResume.
        presenter.subscriptions.clear()
        presenter.connections.healthConnect.stop()
    }

    public override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun onHealthConnectDisconnected() {
        // Disconnects first and then refreshes, so the list shows the disconnected state.
        healthConnect.disconnect()
        presenter.refresh()
    }
}
