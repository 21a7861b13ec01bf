/*
 * Lists four network states, with ordinals following declaration order from CHECKING to OFFLINE.
 */
package fr.jaldeza.app

internal enum class OperationalNetworkHealth {
    CHECKING,
    ONLINE,
    DEGRADED,
    OFFLINE,
}
