/*
 * Defines reusable Compose content that renders one bold label, with the text color left to the
 * surrounding content color.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * It holds no state, so every invocation draws the same text.
 */
internal val ComposableSingletonsMainActivityKtClosure73: @Composable RowScope.() -> Unit = {
    Text("📷 PHOTOGRAPHIER UN DOCUMENT PATIENT", fontWeight = FontWeight.Bold)
}
