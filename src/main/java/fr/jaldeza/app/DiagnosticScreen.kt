/*
 * Runs and shows a technical diagnostic. technicalDiagnostics checks the server address, server
 * reachability, tablet activation and last heartbeat, the pending send queue and the app version,
 * and returns five entries rated OK, WARNING or ERROR. DiagnosticScreen hands off to
 * DiagnosticContent, which runs these checks on Dispatchers.IO inside a LaunchedEffect keyed on a
 * counter. RELANCER increments the counter to rerun them. While a run is in progress the list is
 * null and a waiting message replaces the cards.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * It reads credentials, pending entries and preferences and may call the server, so
 * DiagnosticContent runs it on Dispatchers.IO; the result always holds five entries in a fixed
 * order.
 */
internal fun technicalDiagnostics(context: Context): List<TechnicalDiagnostic> {
    // A null healthUrl means the configured address was rejected; the reachability entry is then
    // ERROR, and && skips the call to jaldeZaServerHealthy.
    val healthUrl = technicalHealthUrl(BuildConfig.JALDEZA_SERVER_URL)
    val credentials = loadTabletCredentials(context)
    val pending = pendingEntries(context)
    // A value of 0 means no heartbeat is stored, and the tablet detail then ends at "." with no
    // date.
    val lastHeartbeat = securePrefs(context).getLong(LAST_HEARTBEAT_KEY, 0L)
    return listOf(
        if (healthUrl == null) TechnicalDiagnostic(DiagnosticLevel.ERROR, "Adresse du serveur", "Adresse HTTPS invalide : ${BuildConfig.JALDEZA_SERVER_URL}")
        else TechnicalDiagnostic(DiagnosticLevel.OK, "Adresse du serveur", healthUrl),
        if (healthUrl != null && jaldeZaServerHealthy()) TechnicalDiagnostic(DiagnosticLevel.OK, "Serveur JaldeZa", "Serveur joignable.")
        else TechnicalDiagnostic(DiagnosticLevel.ERROR, "Serveur JaldeZa", "Serveur injoignable : les PDF restent dans le Centre des envois."),
        if (credentials == null) TechnicalDiagnostic(DiagnosticLevel.WARNING, "Tablette", "Tablette non activée : aucun envoi serveur possible.")
        else TechnicalDiagnostic(
            DiagnosticLevel.OK, "Tablette",
            "Activée (${credentials.deviceId})" + if (lastHeartbeat > 0L) ", dernier signal ${pendingDateTime(lastHeartbeat)}." else ".",
        ),
        when {
            // Any entry that needs attention makes the whole line an ERROR: three pending entries
            // with one flagged give "3 envoi(s) dont au moins un demande un contrôle.".
            pending.any { it.requiresAttention } -> TechnicalDiagnostic(DiagnosticLevel.ERROR, "Envois en attente", "${pending.size} envoi(s) dont au moins un demande un contrôle.")
            // Reached only when nothing is flagged, so a non-empty queue here is just waiting for
            // automatic resend.
            pending.isNotEmpty() -> TechnicalDiagnostic(DiagnosticLevel.WARNING, "Envois en attente", "${pending.size} envoi(s) en attente de renvoi automatique.")
            else -> TechnicalDiagnostic(DiagnosticLevel.OK, "Envois en attente", "Aucun envoi en attente.")
        },
        TechnicalDiagnostic(DiagnosticLevel.OK, "Application", "Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"),
    )
}

/** Diagnostic technique (route "diagnostic"), appelé sous forme compilée par la navigation. */
internal fun DiagnosticScreen(context: Context, bilan: BilanData, onBack: () -> Unit, onNavigate: (String) -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { DiagnosticContent(context, bilan, onBack, onNavigate) }

@Composable
private fun DiagnosticContent(context: Context, bilan: BilanData, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // null means a run is in progress; a list holds the last finished results.
    val checks = remember { mutableStateOf<List<TechnicalDiagnostic>?>(null) }
    // A counter whose only role is to restart the LaunchedEffect below.
    val run = remember { mutableStateOf(0) }
    // A change of key cancels the previous coroutine and starts a new one; checks is cleared first
    // so the waiting text shows during each run.
    LaunchedEffect(run.value) {
        checks.value = null
        checks.value = withContext(Dispatchers.IO) { technicalDiagnostics(context) }
    }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text = "DIAGNOSTIC TECHNIQUE", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = uiText)
        // A blank intervention number is shown as "non renseigné".
        Text(text = "Dossier en cours : ${bilan.numeroIntervention.ifBlank { "non renseigné" }}", color = uiMuted)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = onBack) { Text(text = "RETOUR") }
            OutlinedButton(onClick = { run.value++ }) { Text(text = "RELANCER") }
            // Opens the "envois_attente" route, where the pending sends counted above are listed.
            OutlinedButton(onClick = { onNavigate("envois_attente") }) { Text(text = "CENTRE DES ENVOIS") }
        }
        // The value is copied into a local so that the null check and the loop see the same list.
        val list = checks.value
        if (list == null) Text(text = "Vérifications en cours…", color = uiMuted)
        list?.forEach { check ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text(
                        text = "${check.level.name} — ${check.title}",
                        color = when (check.level) {
                            // OK, WARNING and ERROR map to green, orange and red titles.
                            DiagnosticLevel.OK -> Color(0xFF2E7D32)
                            DiagnosticLevel.WARNING -> Color(0xFFE65100)
                            DiagnosticLevel.ERROR -> Color(0xFFB71C1C)
                        },
                        fontWeight = FontWeight.Bold,
                    )
                    Text(text = check.detail)
                }
            }
        }
    }
}
