/*
 * Binds a Health Connect row: the switch and the status text follow the item's connection state,
 * and the user's flips of the switch go to the Listener.
 */
package velrato.android.virtuagym.presentation.screen.connectionoverview.externalconnection.view

import androidx.recyclerview.widget.RecyclerView
import velrato.android.virtuagym.presentation.screen.connectionoverview.externalconnection.model.HealthConnectConnectionListItem
import velrato.virtuagym.client.android.R
import velrato.virtuagym.client.android.databinding.ViewHolderConnectionsHealthConnectItemBinding

class HealthConnectConnectionItemDelegateAdapter {

    interface Listener {
        fun onHealthConnectToggled(isChecked: Boolean)
    }

    class ViewHolder(
        private val binding: ViewHolderConnectionsHealthConnectItemBinding,
        private val listener: Listener,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: HealthConnectConnectionListItem) {
            // Removing the listener first keeps the programmatic isChecked change from calling
            // onHealthConnectToggled.
            binding.healthConnectSwitch.setOnCheckedChangeListener(null)
            binding.healthConnectSwitch.isChecked = item.isConnected
            binding.status.setText(if (item.isConnected) R.string.connected else R.string.not_connected)
            binding.healthConnectSwitch.setOnCheckedChangeListener { _, isChecked -> listener.onHealthConnectToggled(isChecked) }
        }
    }
}
