/*
 * Holds a device id and a token as one value.
 */
package fr.jaldeza.app

internal data class TabletCredentials(val deviceId: String, val token: String)
