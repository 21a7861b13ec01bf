package fr.jaldeza.app

private enum class OperationalNetworkHealth {
    CHECKING,
    ONLINE,
    DEGRADED,
    OFFLINE,
}
