/*
 * Defines reusable Compose content that renders one bold label in the inherited content color.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * It is stateless, so any caller with a RowScope receiver can share it.
 */
internal val ComposableSingletonsMainActivityKtClosure78: @Composable RowScope.() -> Unit = {
    Text("ENVOYER LA FEUILLE DE ROUTE AU BUREAU", fontWeight = FontWeight.Bold)
}
