/*
 * Network callback that only bumps a shared counter on each availability, loss or capability
 * change, so code reading networkRefresh recomputes its network state.
 */
package fr.jaldeza.app

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableIntState

class MainActivityOperationalTopBarCallbackClosure1x1 internal constructor(
    private val networkRefresh: MutableIntState
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        networkRefresh.intValue += 1
    }

    override fun onLost(network: Network) {
        networkRefresh.intValue += 1
    }

    override fun onCapabilitiesChanged(
        network: Network,
        capabilities: NetworkCapabilities
    ) {
        networkRefresh.intValue += 1
    }
}
