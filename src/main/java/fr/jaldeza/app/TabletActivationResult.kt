/*
 * Holds a success flag and a message for tablet activation.
 */
package fr.jaldeza.app

internal data class TabletActivationResult(val success: Boolean, val message: String)
