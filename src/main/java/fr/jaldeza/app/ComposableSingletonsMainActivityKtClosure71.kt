/*
 * Defines reusable Compose content that renders a single bold light-blue label.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Its RowScope receiver lets it fill a Row or Button content slot directly.
 */
internal val ComposableSingletonsMainActivityKtClosure71: @Composable RowScope.() -> Unit = {
    Text("ANNEXE FACTURE", color = Color(0xFF6FC3FF), fontWeight = FontWeight.Bold)
}
