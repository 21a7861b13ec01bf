/*
 * Renders the card for direct PC-ECG500 reception over local FTP and picks one of two layouts from
 * caller-owned state. If the receiver flag is true and the bilan has a non-blank reception code,
 * it shows the connection details (local addresses, port, fixed user name, configured password,
 * code) and buttons wired to click handlers built from the same MutableState objects. Otherwise it
 * shows a single preparation button. When a handler changes these states, the card recomposes and
 * can switch layouts. The ColumnScope passed in is not used, and layout happens in a new padded
 * Column.
 */
package fr.jaldeza.app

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MainActivityPhotosScreenClosure8x11(
    private val bilan: BilanData,
    private val context: Context,
    private val ecgReceiverActive: MutableState<Boolean>,
    private val onChange: (BilanData) -> Unit,
    private val configuredFtpPassword: MutableState<String>,
    private val ftpPasswordDraft: MutableState<String>,
    private val showEcgPasswordConfig: MutableState<Boolean>,
    private val showEcgSettings: MutableState<Boolean>,
    private val ecgImportInProgress: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Column(Modifier.padding(14.dp)) {
            Text("RÉCEPTION DIRECTE PC-ECG500", fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(5.dp))
            Text("Transfert FTP local — aucun e-mail et aucun Internet requis. À utiliser uniquement sur le Wi-Fi de l'ambulance.", color = uiMuted, fontSize = 13.sp)
            Spacer(Modifier.height(10.dp))
            val currentEcgReceptionId = bilan.ecgReceptionId
            // Both conditions must hold: an active flag with a null or blank code falls through to
            // the preparation button, and so does a code while the flag is false.
            if (ecgReceiverActive.value && !currentEcgReceptionId.isNullOrBlank()) {
                // If no local address is found, the placeholder text is shown so the server line
                // is never empty. Several addresses are joined with " / ", so two addresses give
                // "a / b".
                val ecgServerAddresses = localEcgReceiverAddresses(context).ifEmpty { listOf("adresse Wi-Fi à vérifier") }
                Text("Réception active pour ce bilan", color = uiGreen, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text("Serveur : ${ecgServerAddresses.joinToString(" / ")}", fontSize = 13.sp)
                Text("Port : ${EcgSftpReceiverService.PORT}", fontSize = 13.sp)
                Text("Utilisateur : jaldeza", fontSize = 13.sp)
                Text("Mot de passe : ${configuredFtpPassword.value}", fontSize = 13.sp)
                Text("Code du bilan : $currentEcgReceptionId", fontSize = 13.sp)
                Spacer(Modifier.height(10.dp))
                // remember keeps one handler instance across recompositions, and because it has no
                // key it keeps the first showEcgSettings reference it captured.
                val openEcgSettings = remember { MainActivityPhotosScreenClosure8x11x1x3x1(showEcgSettings) }
                OutlinedButton(onClick = openEcgSettings, modifier = Modifier.fillMaxWidth()) { Text("RÉGLAGES [←]") }
                Spacer(Modifier.height(10.dp))
                val openEcgPasswordSettings = remember { MainActivityPhotosScreenClosure8x11x1x4x1(showEcgPasswordConfig) }
                OutlinedButton(onClick = openEcgPasswordSettings, modifier = Modifier.fillMaxWidth()) { Text("CHANGER LE MOT DE PASSE FTP") }
                Spacer(Modifier.height(10.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The import button is disabled while ecgImportInProgress is true, so it
                    // cannot be tapped again during an import. Its label comes from a content
                    // lambda that also receives that flag.
                    val ecgImportEnabled = !ecgImportInProgress.value
                    val onImportEcg = MainActivityPhotosScreenClosure8x11x1x5x1(context, bilan, ecgImportInProgress, onChange)
                    Button(onClick = onImportEcg, modifier = Modifier.weight(1.0f), enabled = ecgImportEnabled, content = MainActivityPhotosScreenClosure8x11x1x5x2(ecgImportInProgress))
                    val stopEcgReceiver = MainActivityPhotosScreenClosure8x11x1x5x3(context, ecgReceiverActive)
                    OutlinedButton(onClick = stopEcgReceiver, modifier = Modifier.weight(1.0f)) { Text("ARRÊTER [←]") }
                }
            } else {
                // This handler is rebuilt on each recomposition and receives every state involved,
                // including ecgReceiverActive, the flag that selects the active layout above.
                val setupEcgReception = MainActivityPhotosScreenClosure8x11x1x1(context, bilan, onChange, configuredFtpPassword, ftpPasswordDraft, showEcgPasswordConfig, ecgReceiverActive, showEcgSettings)
                Button(onClick = setupEcgReception, modifier = Modifier.fillMaxWidth()) { Text("PRÉPARER LE BILAN [←]") }
                Text("Ensuite, sur le PC-ECG500 : Export → FTP → PDF.", modifier = Modifier.padding(top = 6.dp), color = uiMuted, fontSize = 13.sp)
            }
        }
    }
}
