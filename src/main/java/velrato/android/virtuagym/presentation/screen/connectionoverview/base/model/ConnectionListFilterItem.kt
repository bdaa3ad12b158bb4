/*
 * One filter of the connection overview together with its rows;
 * ConnectionOverviewPresenter.refresh fills items per filter, and the adapter shows the first
 * selected one.
 */
package velrato.android.virtuagym.presentation.screen.connectionoverview.base.model

import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.ConnectionOverviewAdapterItem
import velrato.virtuagym.client.android.R

class ConnectionListFilterItem(val filter: ConnectionFilter, var isSelected: Boolean = false) {

    var items: List<ConnectionOverviewAdapterItem> = emptyList()

    /**
     * Each constant needs a branch in ConnectionOverviewPresenter.refresh.
     */
    enum class ConnectionFilter(val displayResId: Int) {
        HEART_RATE_MONITORS(R.string.connection_filter_heart_rate_monitors),
        SCALES(R.string.connection_filter_scales),
        EXTERNAL_CONNECTIONS(R.string.connection_filter_external_connections),
    }
}
