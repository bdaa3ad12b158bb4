package velrato.android.virtuagym.presentation.screen.connectionoverview.base.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.model.ConnectionListFilterItem
import velrato.virtuagym.client.android.R
import javax.inject.Inject

/**
 * Lists the items of the selected category; each row's button or switch goes to its callback.
 */
class ConnectionOverviewAdapter @Inject constructor() : RecyclerView.Adapter<ConnectionOverviewAdapter.ViewHolder>() {

    var onItemClick: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback? = null
    var onItemDelete: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback? = null
    var onItemEdit: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback? = null
    var onItemDetails: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterClickCallback? = null
    var onItemToggle: ConnectionOverviewAdapterItem.ConnectionOverviewAdapterToggleCallback? = null

    private var items = listOf<ConnectionOverviewAdapterItem>()

    fun setItems(filterItems: List<ConnectionListFilterItem>) {
        items = filterItems.firstOrNull { it.isSelected }?.items.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_connection_overview, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.name)
        private val action: Button = view.findViewById(R.id.action)
        private val secondAction: Button = view.findViewById(R.id.secondAction)
        private val toggle: CompoundButton = view.findViewById(R.id.toggle)

        fun bind(item: ConnectionOverviewAdapterItem) {
            name.text = item.name
            val (actionText, callback) = when (item) {
                is ThirdPartyAppOverviewAdapterItem -> R.string.connect to onItemClick
                is ThirdPartyDeviceOverviewAdapterItem -> R.string.more_info to onItemClick
                is UserConnectionOverviewAdapterItem -> R.string.remove to onItemDelete
                is GarminOverviewAdapterItem -> R.string.details to onItemDetails
                is ManualConnectionOverviewAdapterItem -> R.string.edit to onItemEdit
                else -> null to null
            }
            if (actionText == null) action.gone() else action.visible()
            actionText?.let { action.setText(it) }
            action.setOnClickListener { callback?.onClick(item) }
            if (item is GarminOverviewAdapterItem) secondAction.visible() else secondAction.gone()
            secondAction.setOnClickListener { onItemDelete?.onClick(item) }
            toggle.setOnCheckedChangeListener(null)
            toggle.visibility = if (item.isChecked == null) View.GONE else View.VISIBLE
            toggle.isChecked = item.isChecked == true
            toggle.setOnCheckedChangeListener { _, isChecked -> onItemToggle?.onToggle(item, isChecked) }
        }
    }
}
