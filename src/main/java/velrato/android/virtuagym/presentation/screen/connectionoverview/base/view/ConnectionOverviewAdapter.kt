/*
 * Shows the rows of the selected connection filter, with an action button, a second button and a
 * switch per row. The item's subclass decides which of these are visible. Clicks go to the
 * callback fields, which the screen sets, and an unset callback makes the click do nothing.
 */
package velrato.android.virtuagym.presentation.screen.connectionoverview.base.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.model.ConnectionListFilterItem
import velrato.virtuagym.client.android.R
import javax.inject.Inject

class ConnectionOverviewAdapter @Inject constructor() : RecyclerView.Adapter<ConnectionOverviewAdapter.ViewHolder>() {
    var onItemClick: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback? = null
    var onItemDelete: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback? = null
    var onItemEdit: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback? = null
    var onItemDetails: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback? = null
    var onItemToggle: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterToggleCallback? = null

    private var items = listOf<ConnectionOverviewAdapterItem>()

    fun setItems(filterItems: List<ConnectionListFilterItem>) {
        // Only the first selected filter is shown, and with none selected the list is empty; the
        // whole list is rebound each time.
        items = filterItems.firstOrNull { it.isSelected }?.items.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_connection_overview, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: ConnectionOverviewAdapterItem) {
            itemView.findViewById<TextView>(R.id.name).text = item.name
            // Chooses the action button's label and callback by subclass; the Health Connect and
            // GoogleFit items fall to else and get no action button.
            val (text, callback) = when (item) {
                is ThirdPartyAppOverviewAdapterItem -> R.string.connect to onItemClick
                is ThirdPartyDeviceOverviewAdapterItem -> R.string.more_info to onItemClick
                is UserConnectionOverviewAdapterItem -> R.string.remove to onItemDelete
                is GarminOverviewAdapterItem -> R.string.details to onItemDetails
                is ManualConnectionOverviewAdapterItem -> R.string.edit to onItemEdit
                else -> null to null
            }
            itemView.findViewById<Button>(R.id.action).apply {
                visibility = if (text == null) View.GONE else View.VISIBLE
                text?.let { setText(it) }
                setOnClickListener { callback?.onClick(item) }
            }
            itemView.findViewById<Button>(R.id.secondAction).apply {
                // Only GarminOverviewAdapterItem rows get this second button, and it deletes while
                // their main button shows details.
                visibility = if (item is GarminOverviewAdapterItem) View.VISIBLE else View.GONE
                setOnClickListener { onItemDelete?.onClick(item) }
            }
            itemView.findViewById<CompoundButton>(R.id.toggle).apply {
                // The old listener is removed before isChecked is set, so rebinding a recycled
                // holder does not report a toggle. Example: HealthConnectOverviewAdapterItem(true)
                // shows only this switch, checked, while a null isChecked hides it and counts as
                // off.
                setOnCheckedChangeListener(null)
                visibility = if (item.isChecked == null) View.GONE else View.VISIBLE
                isChecked = item.isChecked == true
                setOnCheckedChangeListener { _, isChecked -> onItemToggle?.onToggle(item, isChecked) }
            }
        }
    }
}
