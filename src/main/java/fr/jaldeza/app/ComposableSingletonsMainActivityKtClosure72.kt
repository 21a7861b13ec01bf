/*
 * Defines reusable Compose content that renders a single bold label in light red.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * The leading FF in the ARGB literal keeps the text fully opaque.
 */
internal val ComposableSingletonsMainActivityKtClosure72: @Composable RowScope.() -> Unit = {
    Text("SUPPRIMER", color = Color(0xFFFF8A80), fontWeight = FontWeight.Bold)
}
