/*
 * Forwards the Health Connect card's switch toggles straight to the intake fragment's presenter.
 * showPromptDialogListener turns a lambda into a prompt dialog listener that runs it only on a
 * positive answer and does nothing on a negative one.
 */
package velrato.android.virtuagym.presentation.screen.onboarding.healthconnect.view

import velrato.android.common.presentation.widget.dialog.prompt.PromptDialog
import velrato.android.virtuagym.presentation.screen.connectionoverview.externalconnection.view.HealthConnectConnectionItemDelegateAdapter

class HealthConnectCardListener(private val fragment: HealthConnectIntakeFragment) : HealthConnectConnectionItemDelegateAdapter.Listener {

    override fun onHealthConnectToggled(isChecked: Boolean) {
        fragment.presenter.onHealthConnectToggled(isChecked)
    }
}

fun showPromptDialogListener(onConfirmed: () -> Unit) = object : PromptDialog.OnPromptResultListener {
    override fun onPromptPositiveResult() = onConfirmed()

    override fun onPromptNegativeResult() {}
}
