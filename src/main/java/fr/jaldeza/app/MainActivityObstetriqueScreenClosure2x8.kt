/*
 * Renders the MALINAS card body as a composable lambda over the card's ColumnScope: a notice, five
 * criterion selectors read from the BilanData snapshot, and a banner showing a total passed in by
 * the caller. Each selector gets its own callback object holding onChange and this same bilan, so
 * edits go back out through onChange instead of being stored here.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card content of the MALINAS score: one selector per criterion and the resulting total
internal class MainActivityObstetriqueScreenClosure2x8(
    private val bilan: BilanData,
    private val malinasTotal: Int,
    private val onChange: (BilanData) -> Unit
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(card: ColumnScope) {
        Column(
            modifier = Modifier.padding(18.dp)
        ) {
            Text("Calcul indicatif repris de l'ancienne version. La version ancienne précisait que ce calcul devait être validé selon le référentiel / protocole retenu.", color = Color(0xFF6A5A00), fontSize = 13.sp)
            Spacer(modifier = Modifier.height(15.dp))
            // Each label is paired with malinasCriteria by a fixed index from 0 to 4 in this
            // order, so reordering that list would pair the labels with other entries' options.
            MalinasCriterion("Parité", malinasCriteria[0].second, bilan.malinasParite, MainActivityObstetriqueScreenClosure2x8x1x1(onChange, bilan))
            MalinasCriterion("Travail", malinasCriteria[1].second, bilan.malinasTravail, MainActivityObstetriqueScreenClosure2x8x1x2(onChange, bilan))
            MalinasCriterion("Contractions", malinasCriteria[2].second, bilan.malinasContractions, MainActivityObstetriqueScreenClosure2x8x1x3(onChange, bilan))
            MalinasCriterion("Intervalle", malinasCriteria[3].second, bilan.malinasIntervalle, MainActivityObstetriqueScreenClosure2x8x1x4(onChange, bilan))
            MalinasCriterion("Perte des eaux", malinasCriteria[4].second, bilan.malinasPerteEaux, MainActivityObstetriqueScreenClosure2x8x1x5(onChange, bilan))
            Spacer(modifier = Modifier.height(12.dp))
            // The total is not recomputed from the five fields; it is shown as passed in, followed
            // by a fixed denominator of 10.
            ScoreBanner("MALINAS", "$malinasTotal / 10")
        }
    }
}
