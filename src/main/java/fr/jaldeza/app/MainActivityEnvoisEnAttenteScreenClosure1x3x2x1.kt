/*
 * Renders the card body for one queued send: patient name, intervention number (or "non renseigné"
 * when blank), queue time, a destination label, attempt count and conditional warnings. Most
 * values come from the PendingSendEntry given at construction. The status and entries states are
 * owned by the caller and shared with it: the retry and removal callbacks write to them, and the
 * caller's screen recomposes from them. Removal is confirmed first in a platform AlertDialog. Only
 * the RETIRER button there clears the entry, sets the status message and then reloads the list.
 * CONSERVER just closes the dialog.
 */
package fr.jaldeza.app

import android.app.AlertDialog
import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card content for one entry of the pending sends list.
internal class MainActivityEnvoisEnAttenteScreenClosure1x3x2x1(
    private val patient: String,
    private val entry: PendingSendEntry,
    private val context: Context,
    private val status: MutableState<String>,
    private val entries: MutableState<List<PendingSendEntry>>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * The ColumnScope argument is not used; the card lays out its own Column with 18 dp padding.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // In the destination label, any code not listed falls to the URGENCES text. The blue
        // colour is used only when the code is exactly "urgences", so an unknown code shows the
        // URGENCES text in teal.
        Column(
            modifier = Modifier.padding(18.dp),
            horizontalAlignment = Alignment.Start,
            content = {
                Text(text = patient, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(text = "Dossier : ${entry.bilan.numeroIntervention.ifBlank { "non renseigné" }}")
                Text(text = "Mis en attente : ${pendingDateTime(entry.createdAt)}")
                Spacer(modifier = Modifier.height(6.dp))
                Text(text = when (entry.destination) {
                    "bureau" -> "🏢 BUREAU — bilan final"
                    "route_sheet" -> "🏢 BUREAU — feuille de route"
                    "annex" -> "🏢 BUREAU — annexe facture"
                    "material" -> "🧰 MATÉRIEL & VÉHICULES — contrôle"
                    else -> "🏥 URGENCES — transmission"
                }, color = if (entry.destination == "urgences") Color(0xFF1565C0) else Color(0xFF087E8B), fontWeight = FontWeight.Bold)
                Text(text = "Tentatives : ${entry.attempts}")
                if (entry.requiresAttention) {
                    // This is only a notice: the RÉESSAYER button below stays enabled whatever
                    // requiresAttention is.
                    Text(text = "Contrôle requis avant réessai ; pas de boucle automatique.", color = Color(0xFFB71C1C))
                }
                if (entry.nextAttemptAt > System.currentTimeMillis()) {
                    // The time is compared with the clock only when the card is composed. Nothing
                    // here triggers a recomposition once that moment passes, so the line can stay
                    // visible after retrying becomes allowed.
                    Text(text = "Réessai autorisé après ${pendingDateTime(entry.nextAttemptAt)}")
                }
                TextButton(onClick = MainActivityEnvoisEnAttenteScreenClosure1x3x2x1x1x2(this, context, entry, status), content = {
                    Text(text = "PARTAGER LE PDF LOCAL")
                })
                if (!entry.lastError.isNullOrBlank()) {
                    // isNullOrBlank hides null, empty and whitespace-only errors, so only a real
                    // message shows in red.
                    Text(text = "Dernier échec : ${entry.lastError}", color = Color(0xFFC62828))
                }
                Spacer(modifier = Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                    content = {
                        Button(
                            onClick = { retryEntry(status, context, entries, entry) },
                            modifier = Modifier.weight(1f),
                            content = {
                                Text(text = "RÉESSAYER")
                            },
                        )
                        OutlinedButton(
                            onClick = {
                                AlertDialog.Builder(context)
                                    .setTitle("Retirer cet envoi non confirmé ?")
                                    .setMessage("Le serveur n'a pas confirmé ce PDF. Il faudra le régénérer depuis le dossier si vous le retirez.")
                                    .setPositiveButton("RETIRER") { _, _ ->
                                        status.value =
                                            if (clearPending(context, entry.id)) {
                                                "Envoi retiré de la file d'attente."
                                            } else {
                                                "Impossible de retirer l'envoi."
                                            }
                                        // The reload runs whether or not clearPending succeeded,
                                        // so after either message the list shows what the queue
                                        // really holds.
                                        refreshPendingEntries(context, entries)
                                    }
                                    .setNegativeButton("CONSERVER", null)
                                    .show()
                            },
                            modifier = Modifier.weight(1f),
                            content = {
                                Text(text = "RETIRER")
                            },
                        )
                    },
                )
            },
        )
    }
}
