/*
 * Disposal step of a disposable effect: when the effect leaves composition it unregisters the
 * network callback, skipping the call when no ConnectivityManager was obtained.
 */
package fr.jaldeza.app

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class MainActivityOperationalTopBarInvokeInlinedOnDisposeClosure1x1(
    private val disposableEffectScope: DisposableEffectScope,
    private val connectivity: ConnectivityManager?,
    private val callback: MainActivityOperationalTopBarCallbackClosure1x1
) : DisposableEffectResult {
    override fun dispose() {
        // Failures while unregistering are ignored.
        runCatching { connectivity?.unregisterNetworkCallback(callback) }
    }
}
