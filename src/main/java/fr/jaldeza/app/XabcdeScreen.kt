/*
 * Shows a step-by-step primary assessment form for the letters of xabcdeSteps. Only the selected
 * step's inputs are drawn. The screen keeps no copy of the data: each field reads its value from
 * bilan through xabcdeValue. Each edit builds a new BilanData with updateXabcdeValue and passes it
 * to onChange, so the caller must feed the updated bilan back for the change to appear. Step
 * selection and the Glasgow toggle survive recreation, and every step change scrolls the page back
 * to the top.
 */
package fr.jaldeza.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The scoresEnabled flag, false by default, decides whether Glasgow can be entered on step D or is
 * only displayed there.
 */
@Composable
fun XabcdeScreen(
    bilan: BilanData,
    onChange: (BilanData) -> Unit,
    onBack: () -> Unit,
    scoresEnabled: Boolean = false
) {
    // This is an index into xabcdeSteps, starting at 0, and is saved so rotation keeps the current
    // step. Because step is looked up by this index on every recomposition, it must stay within
    // the list's bounds.
    var selectedStep by rememberSaveable { mutableIntStateOf(0) }
    var showGlasgow by rememberSaveable { mutableStateOf(false) }
    val scroll = rememberScrollState()
    val step = xabcdeSteps[selectedStep]

    // The effect is keyed on selectedStep, so it reruns on each step change. Without it, the new
    // step would open at the previous step's scroll offset.
    LaunchedEffect(selectedStep) { scroll.scrollTo(0) }

    // The inset paddings come before verticalScroll so the keyboard and system bars shrink the
    // viewport. The final padding comes after it, so it applies inside the scrolled content.
    Column(
        Modifier
            .fillMaxSize()
            .background(uiSurface)
            .safeDrawingPadding()
            .imePadding()
            .verticalScroll(scroll)
            .padding(16.dp)
    ) {
        // The header is an optional composable from the composition local; when it is null,
        // nothing is drawn.
        LocalScrollablePageHeader.current?.invoke()
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("BILAN PRIMAIRE XABCDE", modifier = Modifier.weight(1f), fontSize = 26.sp, fontWeight = FontWeight.Bold, color = uiText)
            TextButton(onClick = onBack) { Text("RETOUR") }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Each step gets one equally weighted button that jumps straight to that step. The
            // selected step is drawn in the lighter teal colour.
            xabcdeSteps.forEachIndexed { index, item ->
                Button(
                    onClick = { selectedStep = index },
                    modifier = Modifier.weight(1f).heightIn(min = 64.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(if (index == selectedStep) 0xFF007B87 else 0xFF19364D),
                        contentColor = Color.White
                    )
                ) { Text(item.letter, fontSize = 28.sp, fontWeight = FontWeight.Bold) }
            }
        }

        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("${step.letter} — ${step.title}", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = uiBlue)
            Text(
                "Ne pas retarder les gestes urgents ni l'appel à la régulation pour remplir le formulaire. Documenter les constatations et les gestes dans le cadre de vos protocoles.",
                fontSize = 18.sp,
                color = uiMuted
            )
            // An input with a non-empty options list gets a choice card; an input without options
            // falls back to a free-text field.
            step.inputs.forEach { input ->
                val value = xabcdeValue(bilan, input.key)
                if (input.options.isNotEmpty()) {
                    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = uiPanelRaised, contentColor = uiText)) {
                        Column(Modifier.padding(12.dp)) {
                            Text(input.label, fontWeight = FontWeight.Bold, fontSize = 21.sp, lineHeight = 27.sp, color = uiText)
                            // The current entry is echoed only when it is non-blank, so unanswered
                            // choices show no "Saisi" line.
                            if (value.isNotBlank()) Text("Saisi : $value", fontSize = 18.sp, color = uiText)
                            BoxWithConstraints(Modifier.fillMaxWidth()) {
                                // The options receive bilan and onChange so they can build and
                                // emit the updated data themselves.
                                xabcdeOptions(input, value, onChange, bilan)
                            }
                        }
                    }
                } else {
                    // Timestamp fields get a button that fills in the current time
                    val isTimestamp = input.key.endsWith(".at") || input.key == "X.tourniquetAt"
                    // Keys ending in ".notes", "A.actions" and "cutane" get three starting lines,
                    // and all other keys get one. Auto-capitalisation is turned off for numeric
                    // inputs, timestamps and keys starting with "tension". Numeric inputs open the
                    // decimal keyboard.
                    Field(
                        input.label, value,
                        { onChange(updateXabcdeValue(bilan, input.key, it)) },
                        minLines = if (!input.key.endsWith(".notes") && input.key != "A.actions" && input.key != "cutane") 1 else 3,
                        singleLine = false,
                        autoCapitalize = !input.numeric && !isTimestamp && !input.key.startsWith("tension"),
                        fontSize = 20.sp,
                        keyboardType = if (input.numeric) KeyboardType.Decimal else KeyboardType.Text
                    )
                    // The stamp uses the French-locale pattern day/month/year followed by 24-hour
                    // time with seconds. It replaces whatever text the field held.
                    if (isTimestamp) {
                        OutlinedButton(onClick = {
                            val stamp = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE).format(Date())
                            onChange(updateXabcdeValue(bilan, input.key, stamp))
                        }) { Text("HEURE") }
                    }
                }
            }
            // Glasgow appears only on the step lettered D. With scores enabled, the toggle shows
            // GlasgowScoreContent inline, writing through the same onChange. Otherwise, a
            // non-blank stored score is shown read-only, and a blank one shows nothing.
            if (step.letter == "D") {
                if (scoresEnabled) {
                    OutlinedButton(onClick = { showGlasgow = !showGlasgow }) {
                        Text(if (showGlasgow) "MASQUER GLASGOW" else "RENSEIGNER GLASGOW ICI", color = uiText)
                    }
                    if (showGlasgow) GlasgowScoreContent(bilan, onChange)
                } else if (bilan.glasgow.isNotBlank()) {
                    Text("Glasgow enregistré : ${bilan.glasgow}", color = uiText)
                }
            }
            Text(
                "Un champ vide reste non renseigné. Toucher à nouveau un choix le retire. L'heure est inscrite uniquement sur demande.",
                fontSize = 17.sp,
                color = uiMuted
            )
            Spacer(Modifier.height(10.dp))
        }

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The button is disabled at index 0, so the decrement can never make selectedStep
            // negative.
            OutlinedButton(
                onClick = { selectedStep-- },
                enabled = selectedStep > 0,
                modifier = Modifier.weight(1f).heightIn(min = 60.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
            ) { Text("ÉTAPE PRÉCÉDENTE") }
            // Below index 5 the button advances one step. At 5 or above it calls onBack instead,
            // and its label switches to returning to the assessment.
            Button(
                onClick = {
                    if (selectedStep < 5) selectedStep++
                    else onBack()
                },
                modifier = Modifier.weight(1f).heightIn(min = 60.dp)
            ) { Text(if (selectedStep < 5) "ÉTAPE SUIVANTE" else "RETOUR AU BILAN", fontSize = 18.sp) }
        }
    }
}
