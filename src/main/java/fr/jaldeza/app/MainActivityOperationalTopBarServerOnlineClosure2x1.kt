/*
 * Suspending task that returns the result of probeJaldeZaServer as the server-online flag.
 */
package fr.jaldeza.app

import kotlinx.coroutines.CoroutineScope

internal class MainActivityOperationalTopBarServerOnlineClosure2x1 : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return probeJaldeZaServer()
    }
}
