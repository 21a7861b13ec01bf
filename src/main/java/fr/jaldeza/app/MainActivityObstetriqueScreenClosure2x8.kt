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
            MalinasCriterion("Parité", listOf(Pair("1", 0), Pair("2", 1), Pair("≥3", 2)), bilan.malinasParite, MainActivityObstetriqueScreenClosure2x8x1x1(onChange, bilan))
            MalinasCriterion("Travail", listOf(Pair("<3 h", 0), Pair("3–5 h", 1), Pair("≥6 h", 2)), bilan.malinasTravail, MainActivityObstetriqueScreenClosure2x8x1x2(onChange, bilan))
            MalinasCriterion("Contractions", listOf(Pair("<1/min", 0), Pair("1/min", 1), Pair(">1/min", 2)), bilan.malinasContractions, MainActivityObstetriqueScreenClosure2x8x1x3(onChange, bilan))
            MalinasCriterion("Intervalle", listOf(Pair(">5 min", 0), Pair("3–5 min", 1), Pair("<3 min", 2)), bilan.malinasIntervalle, MainActivityObstetriqueScreenClosure2x8x1x4(onChange, bilan))
            MalinasCriterion("Perte des eaux", listOf(Pair("Non", 0), Pair("<1 h", 1), Pair(">1 h", 2)), bilan.malinasPerteEaux, MainActivityObstetriqueScreenClosure2x8x1x5(onChange, bilan))
            Spacer(modifier = Modifier.height(12.dp))
            ScoreBanner("MALINAS", "$malinasTotal / 10")
        }
    }
}
