package fr.jaldeza.app

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.ClinicalGuidanceCardContent(
    activeGuidancePrompt: ClinicalGuidancePrompt,
    alertBodyColor: Color,
    alertSecondaryColor: Color,
    prefs: SharedPreferences,
    onGuidanceResponse: ((ClinicalGuidancePrompt, Boolean) -> Unit)?,
    onNavigate: (String) -> Unit,
    guidanceVisible: MutableState<Boolean>,
    guidanceCaseKey: String,
    dismissedPromptKeys: MutableState<Set<String>>,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            activeGuidancePrompt.question,
            color = alertBodyColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            activeGuidancePrompt.detail,
            color = alertSecondaryColor,
            fontSize = 16.sp,
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = {
                if (activeGuidancePrompt.actionKey.isNotBlank()) {
                    recordGuidanceFeedback(prefs, activeGuidancePrompt, true)
                    onGuidanceResponse?.invoke(activeGuidancePrompt, true)
                }
                guidanceVisible.value = false
                onNavigate(activeGuidancePrompt.route)
            }) {
                Text(if (activeGuidancePrompt.actionKey.isBlank()) "RENSEIGNER" else "OUI \u2014 OUVRIR")
            }
            OutlinedButton(onClick = {
                if (activeGuidancePrompt.actionKey.isNotBlank()) {
                    recordGuidanceFeedback(prefs, activeGuidancePrompt, false)
                    onGuidanceResponse?.invoke(activeGuidancePrompt, false)
                }
                // A dismissed prompt is remembered as "question|route" for this case
                dismissedPromptKeys.value =
                    dismissedPromptKeys.value + (activeGuidancePrompt.question + "|" + activeGuidancePrompt.route)
                prefs.edit().putStringSet(guidanceCaseKey, dismissedPromptKeys.value).apply()
            }) {
                Text(if (activeGuidancePrompt.actionKey.isBlank()) "PLUS TARD" else "NON")
            }
            TextButton(onClick = {
                dismissedPromptKeys.value =
                    dismissedPromptKeys.value + (activeGuidancePrompt.question + "|" + activeGuidancePrompt.route)
                prefs.edit().putStringSet(guidanceCaseKey, dismissedPromptKeys.value).apply()
                recordClinicalAudit(prefs, "guidance", activeGuidancePrompt.route, "not_evaluated")
            }) {
                Text("NON ÉVALUÉ")
            }
        }
    }
}
