package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Centre des envois (route "envois_attente"), appelé sous forme compilée par la navigation. */
internal fun EnvoisEnAttenteScreen(context: Context, onBack: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { EnvoisEnAttenteContent(context, onBack) }

@Composable
private fun EnvoisEnAttenteContent(context: Context, onBack: () -> Unit) {
    // Pending entries are read once, on first composition; after that the list changes only
    // through this state.
    val entries = remember { mutableStateOf(pendingEntries(context)) }
    // An empty status hides the status line.
    val status = remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text = "CENTRE DES ENVOIS", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = uiText)
        Text(text = "PDF non confirmés par le serveur : ils sont renvoyés automatiquement dès que le réseau revient.", color = uiMuted)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = onBack) { Text(text = "RETOUR") }
            OutlinedButton(onClick = { refreshPendingEntries(context, entries) }) { Text(text = "ACTUALISER") }
        }
        if (status.value.isNotBlank()) Text(text = status.value, fontWeight = FontWeight.Bold, color = uiText)
        if (entries.value.isEmpty()) Text(text = "Aucun envoi en attente.", color = uiMuted)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keying by id keeps each card tied to its entry when the list changes; ids must be
            // unique, as duplicate keys make LazyColumn fail.
            items(entries.value, key = { it.id }) { entry ->
                val patient = "${entry.bilan.nom} ${entry.bilan.prenom}".trim().ifBlank { "Patient non renseigné" }
                Card(modifier = Modifier.fillMaxWidth()) {
                    // The card receives the screen's shared status and list states.
                    MainActivityEnvoisEnAttenteScreenClosure1x3x2x1(patient, entry, context, status, entries)(this)
                }
            }
        }
    }
}
