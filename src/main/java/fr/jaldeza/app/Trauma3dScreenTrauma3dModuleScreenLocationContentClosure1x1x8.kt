/*
 * Row content showing the add label: a fixed prefix followed by the display text for the selected
 * region and current side, upper-cased, in extra-bold type.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x8(
    private val selectedRegion: TraumaAnatomicalRegion,
    private val sideState: MutableState<String>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            "+ AJOUTER : " + traumaAnatomicalDisplay(selectedRegion, sideState.value).uppercase(),
            fontWeight = FontWeight.ExtraBold
        )
    }
}
