package fr.jaldeza.app

import androidx.compose.ui.graphics.Color

private data class OperationalNetworkAppearance(
    val background: Color,
    val foreground: Color,
)
