/*
 * Builds the medication indications panel: it turns free-text medication entries into catalog
 * matches, known reference links, substance choices and unmatched entries, then shows a row for
 * each source link. MedicationIndications first runs prepareMedicationLookup off the main thread
 * and shows a loading line until it finishes. Each link row then fetches its page through
 * loadIndications, which returns a plain-text indications summary, a European document link, both
 * or neither. MedicationDocumentButton renders every external link and reports when it cannot be
 * opened. Choosing a substance candidate adds that candidate's link to the rows, and the detail
 * dialog shows the fetched text.
 */
package fr.jaldeza.app

import android.content.Context
import android.text.Html
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Every failure returns an empty MedicationDocumentResult instead of throwing, so callers only
 * need to test its fields. A source rejected by indicationSource is never requested.
 */
private suspend fun loadIndications(source: String): MedicationDocumentResult = withContext(Dispatchers.IO) {
    if (!indicationSource(source)) return@withContext MedicationDocumentResult()
    val connection = URL(source).openConnection() as HttpURLConnection
    try {
        connection.apply {
            connectTimeout = 5000
            readTimeout = 5000
            // Redirects are not followed, so a 3xx answer fails the 200 check below.
            instanceFollowRedirects = false
            useCaches = false
        }
        if (connection.responseCode != 200) return@withContext MedicationDocumentResult()
        // Lecture bornée : on s'arrête dès que la taille dépasse la limite.
        val bytes = connection.inputStream.use { input ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            // The loop stops once more than 2,000,000 bytes are buffered. A read can overshoot by
            // up to 8192 bytes, so the size check after the loop decides. A body of exactly
            // 2,000,000 bytes ends at EOF and is kept, while 2,000,001 bytes is rejected.
            while (output.size() <= 2_000_000) {
                val count = input.read(buffer)
                if (count < 0) break
                output.write(buffer, 0, count)
            }
            output.toByteArray()
        }
        if (bytes.size > 2_000_000) return@withContext MedicationDocumentResult()
        val page = String(bytes, Charsets.UTF_8)
        // The European link is taken from the page before the indications are parsed, so a page
        // that has no indications section or update date still returns that link.
        val documentBase = MedicationDocumentResult(europeanDocumentUrl = medicationEuropeanDocumentUrl(page, source))
        val fragment = indicationHtml(page) ?: return@withContext documentBase
        val updated = indicationUpdated(page) ?: return@withContext documentBase
        // Legacy HTML rendering is reduced to trimmed, non-empty lines. For example, "  Douleur
        // \n\n fièvre" becomes "Douleur\nfièvre".
        val text = Html.fromHtml(fragment, Html.FROM_HTML_MODE_LEGACY).toString()
            .lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
        // Blank text keeps documentBase, which may still carry the European link.
        if (text.isBlank()) documentBase
        else documentBase.copy(
            info = MedicationIndicationInfo(text, updated, source, LocalDate.now().toString()),
        )
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the generic catch, so leaving composition stops the
        // coroutine instead of producing an empty result.
        throw e
    } catch (e: Exception) {
        MedicationDocumentResult()
    } finally {
        // Runs on every path, including the early returns inside the try.
        connection.disconnect()
    }
}

@Composable
private fun MedicationDocumentButton(label: String, url: String) {
    // Links that canOpenMedicationDocument rejects produce no button at all.
    if (!canOpenMedicationDocument(url)) return
    val uriHandler = LocalUriHandler.current
    // The failure flag is keyed by url, so a new link starts without the error message.
    var openFailed by remember(url) { mutableStateOf(false) }
    Column {
        TextButton(onClick = {
            openFailed = !openMedicationDocument(url) { target ->
                uriHandler.openUri(target)
            }
        }) { Text(label) }
        if (openFailed) Text("Impossible d’ouvrir le document. Vérifiez le navigateur ou le lecteur PDF de l’appareil.", color = uiText, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Runs on Dispatchers.Default when called from MedicationIndications, because the reference cache
 * and the matching can be slow.
 */
internal fun prepareMedicationLookup(context: Context, text: String): MedicationLookupData {
    val referenceData = MedicationReferenceCache.get(context)
    val choices = findMedicationSubstanceChoices(
        text,
        referenceData.aliases,
        referenceData.catalog,
    )
    // Once substance choices exist, the remaining lookups use medicationSubstanceFallbackText
    // instead of the raw text.
    val fallbackText = if (choices.isEmpty()) text
        else medicationSubstanceFallbackText(text, choices)
    val catalogMatches = findCatalogMedicines(fallbackText, referenceData.byHead)
    // Each catalog match contributes the lowercased first word of its short name, so "Abc 500 mg"
    // gives "abc".
    val catalogAliases = catalogMatches
        .map { it.shortName.substringBefore(' ').lowercase(Locale.ROOT) }
        .toSet()
    // A knowledge entry is dropped when any of its aliases equals a catalog first word, so the
    // same medication is not listed twice.
    val knownUrls = detectedMedicationKnowledge(fallbackText)
        .filter { knowledge -> knowledge.aliases.none { it.lowercase(Locale.ROOT) in catalogAliases } }
        .map { it.id to it.sourceUrl }
    // Uses the original text, so index matches the entryIndex of the choices. An entry is reported
    // as unknown only when no choice, knowledge entry or catalog match covers it.
    val unknownEntries = medicationSubstanceEntries(text)
        .filterIndexed { index, entry ->
            entry.isNotEmpty() &&
                choices.none { it.entryIndex == index } &&
                detectedMedicationKnowledge(entry).isEmpty() &&
                findCatalogMedicines(entry, referenceData.byHead).isEmpty()
        }
    return MedicationLookupData(choices, catalogMatches, knownUrls, unknownEntries)
}

@Composable
fun MedicationIndications(text: String) {
    if (text.isBlank()) return
    val context = LocalContext.current.applicationContext
    // Keyed by text, so a new text resets the result to null and the loading line appears again.
    var lookup by remember(text) { mutableStateOf<MedicationLookupData?>(null) }
    LaunchedEffect(text, context) {
        lookup = withContext(Dispatchers.Default) { prepareMedicationLookup(context, text) }
    }
    // Returns from the composable early, so nothing below runs until the lookup is ready.
    val data = lookup ?: run {
        Text("Lecture du catalogue de médicaments…", color = uiMuted, style = MaterialTheme.typography.bodySmall)
        return
    }
    val choices = data.choices
    val substanceSelections = remember(text) { mutableStateOf<Map<String, String>>(emptyMap()) }
    val choosingSubstance = remember(text) { mutableStateOf<MedicationSubstanceChoice?>(null) }
    // Recomputed whenever the user picks a candidate, because the selections map is replaced
    // rather than mutated.
    val selectedChoices = remember(choices, substanceSelections.value) {
        selectedMedicationSubstances(choices, substanceSelections.value)
    }
    // distinctBy keeps the first pair for each URL, so a catalog name takes priority over a known
    // or selected name for the same link.
    val catalogUrls = remember(data, selectedChoices) {
        (data.catalogMatches.map { it.name to it.sourceUrl } +
            data.knownUrls +
            selectedChoices.map { it.name to it.sourceUrl })
            .distinctBy { it.second }
    }
    val unknownEntries = data.unknownEntries
    val details = remember(text) { mutableStateOf<MedicationIndicationInfo?>(null) }
    // The generic message appears only when nothing matched. Otherwise each unmatched entry gets
    // its own line.
    if (catalogUrls.isEmpty() && choices.isEmpty()) {
        Text("information indisponible", color = uiMuted, style = MaterialTheme.typography.bodySmall)
    } else {
        unknownEntries.forEach { entry ->
            Text("$entry — information indisponible", color = uiMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
    choices.forEach { choice ->
        val selected = choice.candidates.firstOrNull { it.cis == substanceSelections.value[choice.key] }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            Text(
                "${choice.name} — ${selected?.name ?: "${choice.candidates.size} spécialité(s) référencée(s). Confirmer la boîte, le dosage et la forme."}",
                color = uiText, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f)
            )
            TextButton(onClick = { choosingSubstance.value = choice }) {
                Text(if (selected == null) "Choisir" else "Modifier")
            }
        }
    }
    catalogUrls.forEach { (name, url) ->
        key(url) {
            val document = remember { mutableStateOf(MedicationDocumentResult()) }
            val info = document.value.info
            val loading = remember { mutableStateOf(true) }
            // If the row leaves composition within the 400 ms delay, no request is made. loading
            // becomes false only after loadIndications returns, which it does without throwing
            // except on cancellation.
            LaunchedEffect(url) { delay(400); document.value = loadIndications(url); loading.value = false }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                // Checked in order: loading first, then a fetched summary, then a European link,
                // then the fallback.
                val status = when {
                    loading.value -> "Recherche des indications…"
                    info != null -> "Indications possibles : " + info.summary
                    document.value.europeanDocumentUrl != null ->
                        "RCP européen disponible. Consultation externe ; pas de résumé automatique."
                    else -> "information indisponible — la fiche officielle reste accessible"
                }
                Text("$name — $status", color = uiText, style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f))
                if (info != null) TextButton(onClick = { details.value = info }) { Text("Détail") }
            }
            MedicationDocumentButton("Fiche officielle BDPM", url)
            // The European link and its warning are shown even when a summary was also found.
            document.value.europeanDocumentUrl?.let { europeanUrl ->
                Text(
                    "Vérifiez dans le document la spécialité, le dosage et la forme ; plusieurs présentations peuvent y figurer.",
                    color = uiMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                MedicationDocumentButton("Ouvrir le RCP / la notice EMA", europeanUrl)
            }
        }
    }
    if (catalogUrls.isNotEmpty() || choices.isNotEmpty()) {
        Text(
            "Source : Base de données publique des médicaments, mise à jour le 31/08/2026. Information générale ; aucune pathologie ajoutée au dossier.",
            color = uiMuted, style = MaterialTheme.typography.bodySmall,
        )
    }
    // Picking a candidate replaces any earlier pick for the same key and closes the dialog. The
    // new cis then flows through selectedChoices into catalogUrls as a new row.
    choosingSubstance.value?.let { choice ->
        AlertDialog(
            onDismissRequest = { choosingSubstance.value = null },
            confirmButton = { TextButton(onClick = { choosingSubstance.value = null }) { Text("Fermer") } },
            title = { Text("Spécialité : " + choice.name) },
            text = { Column(modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                Text("Vérifiez le nom complet, le dosage et la forme sur la boîte ou l’ordonnance. Ce choix consulte une fiche : il ne remplace pas un traitement et ne modifie pas le bilan.", color = uiText)
                Spacer(Modifier.height(8.dp))
                choice.candidates.forEach { medication ->
                    TextButton(onClick = {
                        substanceSelections.value = substanceSelections.value + (choice.key to medication.cis)
                        choosingSubstance.value = null
                    }) {
                        Text(medication.name)
                    }
                }
            } },
            containerColor = uiPanelRaised, titleContentColor = uiText, textContentColor = uiText,
        )
    }
    // Shows the full fetched text with its update and consultation dates and a link back to the
    // source page.
    details.value?.let { info ->
        AlertDialog(
            onDismissRequest = { details.value = null },
            confirmButton = { TextButton(onClick = { details.value = null }) { Text("Fermer") } },
            title = { Text("Indications possibles") },
            text = { Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text("RCP de référence : les indications peuvent varier selon la spécialité, le dosage et la forme. Cette information ne décrit pas le patient.", color = uiText)
                Spacer(Modifier.height(12.dp)); Text(info.text, color = uiText); Spacer(Modifier.height(12.dp))
                Text("Base de données publique des médicaments — RCP mis à jour le " + info.updated + ". Consulté le " + info.consulted + ".", color = uiMuted)
                MedicationDocumentButton("Consulter la source officielle", info.sourceUrl)
            } },
            containerColor = uiPanelRaised, titleContentColor = uiText, textContentColor = uiText,
        )
    }
}
