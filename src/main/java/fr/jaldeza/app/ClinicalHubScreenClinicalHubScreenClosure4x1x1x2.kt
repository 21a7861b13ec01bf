package fr.jaldeza.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ClinicalHubScreenClinicalHubScreenClosure4x1x1x2(
    private val pageHeader: (@Composable () -> Unit)?,
    private val themeQuery: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            pageHeader?.invoke()
            Text("EXAMEN CLINIQUE", fontSize = 26.sp, fontWeight = FontWeight.Bold, color = uiText)
            Text("Choisir un thème ou le rechercher par ses mots", fontSize = 18.sp, color = uiMuted)
            Field("Rechercher un thème (signe, motif…)", themeQuery.value, { themeQuery.value = it }, Modifier)
        }
    }
}
