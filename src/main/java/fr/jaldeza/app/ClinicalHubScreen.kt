/*
 * Lists the clinical themes as a searchable card grid, opens route-less themes inside the hub and
 * sends the others to navigate, and hosts a guidance dialog showing the first pending prompt for
 * the case. The selected theme id is hub state written by the cards, by the reset lambda handed to
 * the header and by the guidance dialog; an empty id means the grid is shown. The hub header is
 * provided through two composition locals so content drawn below can show it, and dismissed
 * prompts are kept in SharedPreferences per mission.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/** En-tête de page du hub (retour, guidage), montré au-dessus de la grille comme des écrans de thème. */
val LocalClinicalPageHeader = staticCompositionLocalOf(ClinicalHubScreenLocalClinicalPageHeaderClosure)

/**
 * Grid order follows this list, and each id is the key used to find titles and question tables; a
 * theme with a route opens that screen, the others open inside the hub.
 */
val clinicalThemes = listOf(
    ClinicalTheme("malaise", "Malaise / perte de connaissance", "😵", rescue = true),
    ClinicalTheme("airway", "Obstruction des voies aériennes", "😮", rescue = true),
    ClinicalTheme("bleeding", "Hémorragie extériorisée", "🩸", rescue = true),
    ClinicalTheme("abdomen", "Douleur abdominale / digestif / urinaire", "🤢", rescue = true),
    ClinicalTheme("burn", "Brûlure", "🔥", rescue = true),
    ClinicalTheme("child", "Enfant / pédiatrie", "🧒", rescue = true),
    ClinicalTheme("newborn", "Nouveau-né / accouchement inopiné", "👶", rescue = true),
    ClinicalTheme("circumstance", "Circonstances / intoxication / monoxyde de carbone", "☣️", rescue = true),
    ClinicalTheme("behaviour", "Confusion / agitation / comportement", "🌀", rescue = true),
    ClinicalTheme("eye", "Atteinte oculaire", "👁️", rescue = true),
    ClinicalTheme("neuro", "Neurologique", "🧠"),
    ClinicalTheme("respiration", "Respiratoire", "💨"),
    ClinicalTheme("circulation", "Cardiovasculaire / circulation", "❤️"),
    ClinicalTheme("thoracique", "Douleur thoracique", "💔"),
    ClinicalTheme("abdominal", "Examen abdominal / palpation", "✋"),
    ClinicalTheme("cutane", "Peau / aspect cutané", "🖐️"),
    ClinicalTheme("hydration", "Hydratation / déshydratation", "💧"),
    ClinicalTheme("legEdema", "Jambe gonflée / œdème", "🦵"),
    ClinicalTheme("gyneco", "Gynécologie", "♀️"),
    ClinicalTheme("allergy", "Allergie / réaction allergique", "🐝"),
    ClinicalTheme("infection", "Fièvre / infection", "🌡️"),
    ClinicalTheme("metabolic", "Métabolique / glycémie / diabète", "🍬"),
    ClinicalTheme("stroke", "AVC", "⚡", route = "avc"),
    ClinicalTheme("cardiacArrest", "Arrêt cardiaque", "💓", route = "arret_cardiaque"),
    ClinicalTheme("seizure", "Convulsions", "〰️", route = "convulsions"),
    ClinicalTheme("delivery", "Obstétrique / accouchement", "🤰", route = "obstetrique"),
    ClinicalTheme("suicide", "Tentative de suicide", "🆘", route = "ts"),
)

/** Les thèmes dont le titre contient chaque mot cherché, ou que les mots-clés du guidage désignent. */
fun matchingClinicalCards(query: String): List<ClinicalTheme> {
    // The query is lowercased and stripped of accents before splitting, so "Brulure" and "brûlure"
    // give the same word.
    val words = normalizedClinicalText(query).split(' ').filter { it.isNotBlank() }
    // A blank query shows every theme in declared order.
    if (words.isEmpty()) return clinicalThemes
    val byKeyword = clinicalThemeFromKeywords(query)
    // Each word is matched as a substring of the normalized title, so "douleur thor" keeps
    // "Douleur thoracique" but not "Douleur abdominale…"; the theme picked by keywords is kept
    // even when its title lacks the words, and the result stays in list order.
    return clinicalThemes.filter { theme -> words.all { it in normalizedClinicalText(theme.title) } || theme.id == byKeyword }
}

@Composable
fun ClinicalHubScreen(
    bilan: BilanData,
    onChange: (BilanData) -> Unit,
    onBack: () -> Unit,
    onNext: () -> Unit,
    navigate: (String) -> Unit,
    clinicalThemeId: String?
) {
    // Reset to the incoming clinicalThemeId whenever that argument changes; unlike the saveable
    // states below, plain remember does not keep it across activity recreation.
    val selectedId = remember(clinicalThemeId) { mutableStateOf(clinicalThemeId.orEmpty()) }
    val themeQuery = rememberSaveable(init = ClinicalHubScreenClinicalHubScreenThemeQueryClosure2)
    val showGuidance = rememberSaveable(init = ClinicalHubScreenClinicalHubScreenShowGuidanceClosure2)
    // Only route-less themes open in the hub: a routed id such as "stroke", or an unknown id,
    // leaves this null and the grid is shown.
    val selected = clinicalThemes.firstOrNull { it.id == selectedId.value && it.route == null }
    // Clearing the id takes the hub back to the grid.
    val returnToThemes = remember(selectedId) { { selectedId.value = "" } }
    // Read here, outside the provider below, so pageHeader calls the outer header; read inside it,
    // pageHeader would call itself.
    val appHeader = LocalScrollablePageHeader.current
    val pageHeader: @Composable () -> Unit = {
        appHeader?.invoke()
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The back action is built from the selected theme, returnToThemes and onBack.
            TextButton(onClick = ClinicalHubScreenClinicalHubScreenPageHeaderClosure1x1x1(selected, returnToThemes, onBack)) {
                ClinicalHubScreenClinicalHubScreenPageHeaderClosure1x2(selected)(this)
            }
            Spacer(Modifier.weight(1f))
            // Its action receives showGuidance, which decides whether the dialog at the end of
            // this function is composed.
            TextButton(onClick = ClinicalHubScreenClinicalHubScreenPageHeaderClosure1x3x1(showGuidance)) { Text("GUIDAGE", color = uiTeal, fontSize = 19.sp) }
        }
    }
    // Both locals get the hub header, so content below that reads either one draws it instead of
    // the outer application header.
    CompositionLocalProvider(LocalClinicalPageHeader provides pageHeader, LocalScrollablePageHeader provides pageHeader) {
        if (selected == null) {
            Column(Modifier.fillMaxSize().background(uiSurface)) {
                // Adaptive columns at least 220 dp wide; weight(1f) gives the grid the remaining
                // height so the button row stays at the bottom, and the header passed in is read
                // inside the provider, so it is pageHeader.
                LazyVerticalGrid(
                    GridCells.Adaptive(220.dp),
                    Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    content = ClinicalHubScreenClinicalHubScreenClosure4x1x1(LocalClinicalPageHeader.current, themeQuery, navigate, selectedId)
                )
                Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(onClick = onBack, modifier = Modifier.weight(1f).heightIn(min = 60.dp)) { Text("ACCUEIL", color = uiText) }
                    Button(onClick = onNext, modifier = Modifier.weight(1f).heightIn(min = 60.dp)) { Text("SUIVANT", fontSize = 18.sp) }
                }
            }
        } else {
            // The closure receives returnToThemes so the theme content can go back to the grid.
            ClinicalHubScreenClinicalHubScreenClosure4x2(selected, bilan, onChange, returnToThemes, navigate)()
        }
    }
    // Composed outside the provider, so the dialog sees the outer header locals.
    if (showGuidance.value) {
        ClinicalGuidanceDialog(bilan, selected?.id, onChange, showGuidance) { route ->
            clinicalThemeIdFromRoute(route)?.let { selectedId.value = it }
            // Navigation still happens after the selection is updated, even when the route maps to
            // a hub theme.
            navigate(route)
        }
    }
}

/** ClinicalHubScreen tel que la navigation l'appelle, sous sa forme compilée. */
@JvmName("ClinicalHubScreenCompiled")
fun ClinicalHubScreen(
    bilan: BilanData,
    onChange: (BilanData) -> Unit,
    onBack: () -> Unit,
    onNext: () -> Unit,
    navigate: (String) -> Unit,
    clinicalThemeId: String?,
    composer: Composer,
    changed: Int,
    default: Int
) = compiledFormScreen(composer, changed) { ClinicalHubScreen(bilan, onChange, onBack, onNext, navigate, clinicalThemeId) }

/** La première question de guidage non écartée pour ce bilan, avec ses réponses. */
@Composable
private fun ClinicalGuidanceDialog(bilan: BilanData, themeId: String?, onChange: (BilanData) -> Unit, visible: MutableState<Boolean>, open: (String) -> Unit) {
    // Same preferences file as the guidance feedback counters and the audit log.
    val prefs = LocalContext.current.getSharedPreferences(CLINICAL_GUIDANCE_PREFS, Context.MODE_PRIVATE)
    // Dismissals are kept per case: the mission tracking id when present, otherwise the
    // intervention number.
    val caseKey = "guidance_dismissed_${bilan.missionTrackingId ?: bilan.numeroIntervention}"
    // Reloaded from preferences when the case changes; a missing set reads as empty.
    val dismissed = remember(caseKey) { mutableStateOf(prefs.getStringSet(caseKey, null).orEmpty()) }
    // A prompt is identified by question and route joined with "|"; dismissing one pair hides only
    // that prompt, and the next undismissed one in the list is shown.
    val prompt = adaptiveContextPrompts(bilan, themeId).firstOrNull { "${it.question}|${it.route}" !in dismissed.value }
    Dialog(onDismissRequest = { visible.value = false }) {
        Card(colors = CardDefaults.cardColors(containerColor = uiPanelRaised)) {
            // An answer changes the bilan only when hydrationGuidanceAnswer returns a new one;
            // null leaves it untouched.
            if (prompt == null) Text("Aucune question en attente pour ce bilan.", Modifier.padding(16.dp), color = uiText)
            else ClinicalGuidanceCardContent(
                prompt, uiText, uiMuted, prefs,
                { p, positive -> hydrationGuidanceAnswer(bilan, p.actionKey, positive)?.let(onChange) },
                { open(clinicalPromptRoute(prompt)) },
                visible, caseKey, dismissed
            )
            // Drawn under either branch, so the dialog can always be closed.
            TextButton(onClick = { visible.value = false }, modifier = Modifier.padding(8.dp)) { Text("FERMER") }
        }
    }
}
