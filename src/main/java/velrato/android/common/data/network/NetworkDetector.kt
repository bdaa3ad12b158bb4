/*
 * Reports whether the active network is connected; when there is no active network, the result is
 * false.
 */
package velrato.android.common.data.network

import android.content.Context
import android.net.ConnectivityManager
import javax.inject.Inject

class NetworkDetector @Inject constructor(private val context: Context) {

    fun isConnected() = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true
}
