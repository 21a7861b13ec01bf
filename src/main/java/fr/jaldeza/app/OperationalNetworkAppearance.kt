/*
 * Pairs a background and a foreground Compose color into one immutable value.
 */
package fr.jaldeza.app

import androidx.compose.ui.graphics.Color

internal data class OperationalNetworkAppearance(
    val background: Color,
    val foreground: Color,
)
