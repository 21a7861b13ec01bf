/*
 * Composes the header's back label, which points to the theme list while a theme is selected and
 * to the home screen otherwise.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class ClinicalHubScreenClinicalHubScreenPageHeaderClosure1x2(private val selected: ClinicalTheme?) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // A null selected means the theme list itself is shown.
        val label = if (selected != null) "← TOUS LES THÈMES" else "← ACCUEIL"
        val size = 19.sp
        Text(label, color = uiText, fontSize = size)
    }
}
