/*
 * Renders the send button's label in bold and shows a processing message while the shared
 * operationInProgress flag is true. Reading the flag's value inside the composable makes the label
 * recompose when it changes, and the rowScope argument is not used.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class MainActivityOperationalVehicleControlScreenClosure1x18(
    private val operationInProgress: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = if (operationInProgress.value) "TRAITEMENT..." else "ENVOYER LE CONTRÔLE MATÉRIEL + VÉHICULE",
            fontWeight = FontWeight.Bold
        )
    }
}
