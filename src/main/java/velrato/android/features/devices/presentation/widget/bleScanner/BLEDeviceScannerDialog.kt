package velrato.android.features.devices.presentation.widget.bleScanner

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import velrato.virtuagym.client.android.R

/**
 * Bluetooth scanning is a device's and not part of this project: the dialog tells the user that
 * the app looks for the device, until it is cancelled.
 */
open class BLEDeviceScannerDialog : DialogFragment() {

    /**
     * Must be set before show(), or the lateinit read throws.
     */
    lateinit var manager: FragmentManager

    open val titleResId = R.string.ble_scanner_heart_rate_title

    /**
     * Tagged with the runtime class name, so each subclass gets its own tag.
     */
    fun show() = show(manager, javaClass.simpleName)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(titleResId)
        .setMessage(R.string.ble_scanner_searching)
        .setNegativeButton(R.string.cancel, null)
        .create()
}

class OnyxSeDeviceScannerDialog : BLEDeviceScannerDialog() {
    /**
     * Only the title differs from the base dialog.
     */
    override val titleResId = R.string.ble_scanner_scale_title
}
