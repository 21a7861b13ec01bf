/*
 * Draws a theme card's body in a Column: the icon as large text, then the bold title, in that
 * order.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ClinicalHubScreenClinicalHubScreenClosure4x1x1x4x2(private val theme: ClinicalTheme) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Only start and top padding, so the title's full padding sets the gap under the icon.
        Text(theme.icon, Modifier.padding(start = 16.dp, top = 16.dp), fontSize = 40.sp)
        Text(theme.title, Modifier.padding(16.dp), color = uiText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
