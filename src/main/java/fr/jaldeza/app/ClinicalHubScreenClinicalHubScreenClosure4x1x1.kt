/*
 * Fills the clinical hub's lazy grid with one header item, then one card for each theme that
 * matchingClinicalCards returns for the current query text. The query and selection are
 * MutableStates owned outside this class. The header receives the query, and each card's tap
 * handler receives navigate and selectedId.
 */
package fr.jaldeza.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ClinicalHubScreenClinicalHubScreenClosure4x1x1(
    private val pageHeader: (@Composable () -> Unit)?,
    private val themeQuery: MutableState<String>,
    private val navigate: (String) -> Unit,
    private val selectedId: MutableState<String>
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // En-tête de la grille, avant les cartes de thèmes.
        scope.item(key = "header", span = ClinicalHubScreenClinicalHubScreenClosure4x1x1x1) {
            ClinicalHubScreenClinicalHubScreenClosure4x1x1x2(pageHeader, themeQuery)(this)
        }
        // The query value is read inside the grid's content lambda, so the card list is recomputed
        // whenever themeQuery changes; if no theme matches, only the header remains.
        val cards = matchingClinicalCards(themeQuery.value)
        scope.items(
            count = cards.size,
            key = ClinicalHubScreenClinicalHubScreenInvokeInlinedItemsDefaultClosure4x1x1x2(ClinicalHubScreenClinicalHubScreenClosure4x1x1x3, cards),
            contentType = ClinicalHubScreenClinicalHubScreenInvokeInlinedItemsDefaultClosure4x1x1x4(ClinicalHubScreenClinicalHubScreenInvokeInlinedItemsDefaultClosure4x1x1x1, cards)
        ) {
            val theme = cards.get(it)
            // Keyed on theme, navigate and selectedId, so the click handler survives
            // recompositions and is rebuilt only when one of those three changes.
            val tap = remember(theme, navigate, selectedId) { ClinicalHubScreenClinicalHubScreenClosure4x1x1x4x1x1(theme, navigate, selectedId) }
            // SURFACE PLEINE : couleur uniforme (uiPanelRaised), aucun dégradé ni bande d'accent.
            Card(onClick = tap, modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 170.dp), colors = CardDefaults.cardColors(containerColor = uiPanelRaised), border = BorderStroke(1.dp, uiTeal)) { ClinicalHubScreenClinicalHubScreenClosure4x1x1x4x2(theme)(this) }
        }
    }
}
