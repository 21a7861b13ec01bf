/*
 * Draws the top bar: home button, current draft label, a connection status line, a network card
 * and an assistant toggle card, plus a horizontally scrolling row of navigation buttons.
 * Connection state comes from a counter, networkRefresh, handed to a network callback registered
 * while the bar is shown and unregistered through the value returned from DisposableEffect.
 * produceState is keyed on that counter, so each change re-runs the server check on the IO
 * dispatcher. The combination of an available network and a reachable server selects both the
 * status text and the network card's appearance. Navigation is delegated to the caller through
 * onNavigate, onHome and onAdvanceChronology.
 */
package fr.jaldeza.app

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** La barre du haut : accueil, patient en cours, état du réseau et du serveur, horodatage de la chronologie, accès rapides. */
@Composable
internal fun OperationalTopBar(bilan: BilanData, onHome: () -> Unit, onNavigate: (String) -> Unit, onAdvanceChronology: () -> Unit) {
    val context = LocalContext.current
    val networkRefresh = remember { mutableIntStateOf(0) }
    // The safe cast leaves connectivity null if the service is missing. Registration and the
    // activeNetwork check then simply do nothing.
    val connectivity = remember { context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager }
    DisposableEffect(connectivity) {
        val callback = MainActivityOperationalTopBarCallbackClosure1x1(networkRefresh)
        // A registration failure is swallowed, so the bar keeps showing the state read at
        // composition without live updates.
        runCatching { connectivity?.registerDefaultNetworkCallback(callback) }
        MainActivityOperationalTopBarInvokeInlinedOnDisposeClosure1x1(this, connectivity, callback)
    }
    // Starts at false, so the server counts as unreachable until the first check on Dispatchers.IO
    // returns.
    val serverOnline by produceState(false, networkRefresh.intValue) {
        value = withContext(Dispatchers.IO, MainActivityOperationalTopBarServerOnlineClosure2x1())
    }
    // Reading networkRefresh here makes this value recompute whenever the counter changes. The
    // comparison itself holds for 0 and every positive count, so activeNetwork decides the result.
    val networkAvailable = networkRefresh.intValue >= 0 && connectivity?.activeNetwork != null
    val networkAppearance = when {
        !networkAvailable -> OperationalNetworkAppearance(Color(0xFF4A1620), Color(0xFFFF9AA8))
        serverOnline -> OperationalNetworkAppearance(Color(0xFF0F3B2A), Color(0xFF7DF0B4))
        else -> OperationalNetworkAppearance(Color(0xFF47340E), Color(0xFFFFD27A))
    }
    // This toggle lives only in this composable's remembered state. It starts enabled and resets
    // when the bar leaves composition.
    val assistantQuestionsEnabled = remember { mutableStateOf(true) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Remembering with onHome as the key keeps the same click object across recompositions
            // until the callback changes.
            TextButton(onClick = remember(onHome) { MainActivityOperationalTopBarClosure4x1x1x1(onHome) }) {
                Text("⌂ JALDEZA", color = uiText, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.weight(1f)) {
                // Limited to one line so a long draft label cannot push the cards off the row.
                Text(draftLabel(bilan), color = uiText, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(
                    when {
                        !networkAvailable -> "Hors ligne : les envois restent en attente"
                        serverOnline -> "En ligne : serveur JaldeZa joignable"
                        else -> "Réseau disponible : serveur JaldeZa injoignable"
                    },
                    color = uiMuted,
                    maxLines = 1,
                )
            }
            // Tapping the network status card calls onAdvanceChronology; it does not refresh the
            // network state.
            Card(
                onClick = remember(onAdvanceChronology) { MainActivityOperationalTopBarClosure4x1x3x1x1x2x1(onAdvanceChronology) },
                colors = CardDefaults.cardColors(containerColor = networkAppearance.background),
            ) { MainActivityOperationalTopBarClosure4x1x3x1x1x1(networkAppearance)(this) }
            Card(
                onClick = { assistantQuestionsEnabled.value = !assistantQuestionsEnabled.value },
                colors = CardDefaults.cardColors(containerColor = uiPanelRaised),
            ) { MainActivityOperationalTopBarClosure4x1x3x1x2(assistantQuestionsEnabled)(this) }
        }
        // Horizontal scrolling keeps all six shortcuts reachable on narrow screens instead of
        // wrapping them.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            OutlinedButton(onClick = remember(onNavigate) { MainActivityOperationalTopBarClosure4x1x4x1x1(onNavigate) }) { Text("CHRONOLOGIE") }
            OutlinedButton(onClick = remember(onNavigate) { MainActivityOperationalTopBarClosure4x1x4x2x1(onNavigate) }) { Text("BROUILLONS") }
            OutlinedButton(onClick = remember(onNavigate) { MainActivityOperationalTopBarClosure4x1x4x3x1(onNavigate) }) { Text("ENVOIS") }
            OutlinedButton(onClick = remember(onNavigate) { MainActivityOperationalTopBarClosure4x1x4x4x1(onNavigate) }) { Text("HISTORIQUE") }
            OutlinedButton(onClick = remember(onNavigate) { MainActivityOperationalTopBarClosure4x1x4x5x1(onNavigate) }) { Text("FEUILLE DE ROUTE") }
            OutlinedButton(onClick = remember(onNavigate) { MainActivityOperationalTopBarClosure4x1x4x6x1(onNavigate) }) { Text("DIAGNOSTIC") }
        }
    }
}
