/*
 * Shows the Health Connect step of onboarding as a single connection card and hands user actions
 * to an injected presenter, which calls back through the view methods here. Injection happens in
 * onViewCreated, so every @Inject field is usable only from that point on. The presenter is
 * attached last. Permission requests leave through a launcher registered at construction, and
 * their results come back to the presenter. The connect and enable paths each change state through
 * an interactor or the HealthConnect model and then call presenter.refresh(). close() moves
 * onboarding to its next step.
 */
package velrato.android.virtuagym.presentation.screen.onboarding.healthconnect.view

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.analytics.AnalyticsInteractor
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.presentation.screen.breadcrumbfragment.BreadCrumbFragment
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.prompt.PromptDialog
import velrato.android.features.connections.domain.model.healthconnect.HealthConnect
import velrato.android.features.connections.domain.model.healthconnect.HealthConnectPermissionInteractor
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.connectionoverview.externalconnection.model.HealthConnectConnectionListItem
import velrato.android.virtuagym.presentation.screen.connectionoverview.externalconnection.view.HealthConnectConnectionItemDelegateAdapter
import velrato.android.virtuagym.presentation.screen.onboarding.healthconnect.presenter.HealthConnectIntakePresenter
import velrato.virtuagym.client.android.R
import velrato.virtuagym.client.android.databinding.FragmentIntakeHealthConnectBinding
import javax.inject.Inject

class HealthConnectIntakeFragment : BreadCrumbFragment(), HealthConnectIntakePresenter.View {

    @Inject
    lateinit var analyticsInteractor: AnalyticsInteractor

    @Inject
    lateinit var dialogFactory: DialogFactory

    @Inject
    lateinit var healthConnectPermissionInteractor: HealthConnectPermissionInteractor

    lateinit var binding: FragmentIntakeHealthConnectBinding

    lateinit var viewHolder: HealthConnectConnectionItemDelegateAdapter.ViewHolder

    @Inject
    lateinit var presenter: HealthConnectIntakePresenter

    @Inject
    lateinit var healthConnect: HealthConnect

    /**
     * Registered as a property initializer so that registration happens while the fragment is
     * constructed, which the Activity Result API requires. The callback reads the injected
     * presenter, so it depends on onViewCreated having run before a result is delivered.
     */
    val permissionLauncher: ActivityResultLauncher<Set<String>> =
        registerForActivityResult(
            PermissionController.createRequestPermissionResultContract(),
        ) { result ->
            presenter.onHealthConnectPermissionsResult(result)
        }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        analyticsInteractor.onScreenVisible(AnalyticsScreen.INTAKE_HEALTH_CONNECTION)
    }

    override fun getAnalyticsScreen() = AnalyticsScreen.INTAKE_HEALTH_CONNECTION

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing injected may be read before this line. onResume can use presenter because
        // onViewCreated always runs before onResume.
        Injector.getFragmentComponent(this).inject(this)
        setTitle(R.string.onboarding_intake_health_connect_title)
        setButtonText(R.string.onboarding_intake_health_connect_cta_disconnected)

        // Inflated with no parent; the root is then handed to the base class through
        // setContentView.
        binding = FragmentIntakeHealthConnectBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        this.viewHolder = HealthConnectConnectionItemDelegateAdapter.ViewHolder(
            binding.viewHolderConnectionsHealthConnectItem,
            HealthConnectCardListener(this),
        )

        // Draws the card once from the current healthConnect state. The presenter can call
        // bindHealthConnectItem again later to redraw it.
        bindHealthConnectItem()

        // Assigned after binding and viewHolder exist, so any presenter callback finds the view
        // fully set up.
        presenter.view = this
    }

    override fun bindHealthConnectItem() {
        viewHolder.bind(HealthConnectConnectionListItem(healthConnect))
    }

    override fun showPromptDialog() {
        val dialog: PromptDialog = dialogFactory.j(
            null,
            2131953023,
            2131953115,
            2131952047,
        )

        // openSettings is the action passed into the listener built by showPromptDialogListener.
        dialog.setOnPromptResultListener(showPromptDialogListener { openSettings() })
        dialog.show()
    }

    private fun openSettings() {
        // From API 34 the intent opens the platform's per-app Health Connect permission screen for
        // the package named in the extra. Older versions open the general Health Connect settings.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Intent("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS")
                .putExtra(
                    "android.intent.extra.PACKAGE_NAME",
                    "velrato.android.virtuagym.pro.fitnessaction",
                )
        } else {
            Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
        }

        startActivity(intent)
    }

    /**
     * If permissions are already granted, it connects and refreshes right away without showing any
     * UI.
     */
    override suspend fun askHealthConnectPermissionsIfNeeded() {
        if (healthConnectPermissionInteractor.arePermissionsGranted()) {
            healthConnect.connect()
            presenter.refresh()
            return
        }

        // Get the set of permissions from the enum
        val permissions = HealthConnectPermissionInteractor.HealthConnectPermissions
            .entries
            .map { it.permission }
            .toSet()

        // After two denials the system no longer shows the dialog, so the settings are opened instead
        val canShowPermissionDialog = VelratoAppBase.prefs.getInt(
            "health_connect.permission_denied_amount",
            0,
        ) < 2

        if (canShowPermissionDialog) {
            // Returns at once. The grant result reaches the presenter later through
            // permissionLauncher, not through this method.
            permissionLauncher.launch(permissions)
        } else {
            openSettings()
        }
    }

    /**
     * Passes the given flag unchanged to setHealthConnectEnabled, then refreshes so the card
     * reflects it.
     */
    override suspend fun disableHealthConnect(enabled: Boolean) {
        healthConnectPermissionInteractor.setHealthConnectEnabled(enabled)
        presenter.refresh()
    }

    override fun connectHealthConnect() {
        healthConnect.connect()
        presenter.refresh()
    }

    override fun onHealthConnectUnavailable() {
    }

    override fun close() {
        // Does nothing when no listener is attached.
        listener?.goToNextStep()
    }

    companion object
}
