/*
 * Shows the draft and history screens and the startup dialog that offers an unfinished bilan,
 * reading everything from the encrypted preferences and writing nothing. Each screen loads its
 * lists once per context or prefs through remember, then renders one BilanCard per bilan, using
 * draftLabel for the title. The navigation calls the entry points, which wrap the composable
 * content in compiledFormScreen with the composer and changed values it supplies. Choosing to
 * continue hands the chosen BilanData to the caller's callback.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The format sets no time zone, so the millisecond timestamp is shown in the device's default
 * zone, for example "03/02/2024 14:05".
 */
private fun savedAtLabel(at: Long): String = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(Date(at))

/** « NOM Prénom — date — motif », ou « Patient non renseigné ». */
internal fun draftLabel(bilan: BilanData): String =
    listOf(
        listOf(bilan.nom.uppercase(Locale.FRANCE), bilan.prenom).filter { it.isNotBlank() }.joinToString(" ").ifBlank { "Patient non renseigné" },
        bilan.date,
        bilan.motif,
    ).filter { it.isNotBlank() }.joinToString(" — ")

/**
 * Renders one card with the bold label and a detail line. A null action renders no button, which
 * is how the history screen keeps its entries read-only.
 */
@Composable
private fun BilanCard(bilan: BilanData, detail: String, action: Pair<String, () -> Unit>?) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = uiPanel)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width the button leaves, so the button
            // stays at the right edge.
            Column(Modifier.weight(1f)) {
                Text(draftLabel(bilan), fontSize = 20.sp, fontWeight = FontWeight.Bold, color = uiText)
                Text(detail, color = uiMuted)
            }
            // Destructures the pair into the button label and its click handler.
            action?.let { (label, onClick) -> Button(onClick = onClick) { Text(label) } }
        }
    }
}

/** Brouillons (route "brouillons"), appelé sous forme compilée par la navigation. */
internal fun BrouillonsScreen(context: Context, continueDraftAction: (BilanData) -> Unit, createDraftAction: () -> Unit, back: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { BrouillonsContent(context, continueDraftAction, createDraftAction, back) }

/**
 * The current draft, its saved time and the kept versions are remembered per prefs. They are read
 * on the first composition and again only when the context changes, not on every recomposition.
 */
@Composable
fun BrouillonsContent(context: Context, continueDraftAction: (BilanData) -> Unit, createDraftAction: () -> Unit, back: () -> Unit) {
    val prefs = remember(context) { securePrefs(context) }
    // This full state is used only for savedAt, the time shown on the current-draft card.
    val state = remember(prefs) { PrefsDraftStore(prefs).read() }
    // This is null when no draft is stored or when it fails to decode, so in either case no card
    // is shown.
    val current = remember(prefs) { loadDraft(prefs) }
    val revisions = remember(prefs) { draftRevisions(prefs) }
    FormScreen("Brouillons", "Bilan en cours et versions conservées sur cette tablette", back, createDraftAction, "NOUVEAU BILAN") {
        // The empty message appears only when there is neither a current draft nor any kept
        // version.
        if (current == null && revisions.isEmpty()) Text("Aucun brouillon conservé.", color = uiMuted)
        // CONTINUER passes the decoded bilan itself to continueDraftAction, and each kept version
        // below does the same with its own copy.
        current?.let { BilanCard(it, "Brouillon en cours — enregistré le ${savedAtLabel(state.savedAt)}", "CONTINUER" to { continueDraftAction(it) }) }
        revisions.forEach { revision ->
            BilanCard(revision.bilan, "Version conservée le ${savedAtLabel(revision.at)}", "CONTINUER" to { continueDraftAction(revision.bilan) })
        }
    }
}

/** Historique (route "historique") : les bilans clôturés sur cette tablette, le plus récent d'abord. */
internal fun HistoriqueScreen(context: Context, back: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { HistoriqueContent(context, back) }

/**
 * The history is read once per context. back fills both callbacks, so both actions return to the
 * previous screen.
 */
@Composable
fun HistoriqueContent(context: Context, back: () -> Unit) {
    val history = remember(context) { closedBilanHistory(securePrefs(context)) }
    FormScreen("Historique", "Bilans clôturés sur cette tablette", back, back, "ACCUEIL") {
        if (history.isEmpty()) Text("Aucun bilan clôturé.", color = uiMuted)
        // A null action leaves closed bilans without a button, so they cannot be reopened from
        // this screen.
        history.forEach { BilanCard(it.bilan, "Clôturé le ${savedAtLabel(it.at)}", null) }
    }
}

/** Au démarrage, un bilan non terminé est proposé : le reprendre, ou commencer un nouveau bilan (il reste dans les brouillons). */
@Composable
fun DraftDialog(draft: BilanData, onContinue: () -> Unit, onNew: () -> Unit) {
    // An empty onDismissRequest means a tap outside the dialog or the back key does not close it.
    // One of the two buttons must be chosen.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Bilan non terminé") },
        text = { Text("${draftLabel(draft)}\nReprendre ce brouillon ou commencer un nouveau bilan ? Le brouillon reste disponible dans BROUILLONS.") },
        confirmButton = { Button(onClick = onContinue) { Text("REPRENDRE") } },
        dismissButton = { OutlinedButton(onClick = onNew) { Text("NOUVEAU BILAN") } },
    )
}
