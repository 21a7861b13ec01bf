/*
 * Decides whether the tablet UI opens and collects activation details. JaldeZaActivationGate shows
 * its content at once unless this is a Play build without stored tablet credentials; otherwise it
 * shows TabletActivationDialog, which switches to the content on activation and finishes the
 * activity on dismissal. The dialog keeps all its inputs in remembered state, derives a ready flag
 * from the current mode, and hands every state holder to a click closure. TabletActivationBanner
 * is a separate card with an activate button.
 */
package fr.jaldeza.app

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Sur Google Play, l'application s'ouvre après l'inscription (essai ou clé de revue) ; ailleurs la tablette
 * reste utilisable sans activation, le bandeau d'activation s'affiche alors.
 */
@Composable
internal fun JaldeZaActivationGate(activity: ComponentActivity, content: @Composable () -> Unit) {
    // Computed once when first composed: a non-Play build is always activated here, and a Play
    // build only when loadTabletCredentials returns something.
    val activated = remember { mutableStateOf(!BuildConfig.PLAY_DISTRIBUTION || loadTabletCredentials(activity) != null) }
    if (activated.value) {
        content()
    } else {
        // Closing the dialog without activating finishes the activity, so a Play build without
        // credentials never shows the content.
        TabletActivationDialog(onActivated = { activated.value = true }, onDismiss = { activity.finish() })
    }
}

@Composable
internal fun TabletActivationDialog(onActivated: () -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val inProgress = remember { mutableStateOf(false) }
    val showReviewAccess = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    val reviewAccessKey = remember { mutableStateOf("") }
    val playName = remember { mutableStateOf("") }
    val playEmail = remember { mutableStateOf("") }
    val hospitalType = remember { mutableStateOf("") }
    val selectedHospitalId = remember { mutableStateOf("") }
    val selectedHospitalName = remember { mutableStateOf("") }
    val privacyAccepted = remember { mutableStateOf(false) }
    val trialRulesAccepted = remember { mutableStateOf(false) }
    val activationCode = remember { mutableStateOf("") }
    // The required inputs depend on the mode. A non-Play build needs exactly 8 characters, so
    // "1234567" is not ready. Review mode needs a non-blank key. Trial signup needs a non-blank
    // name, an e-mail containing '@' (so "a@" passes), and both boxes checked.
    val ready = when {
        !BuildConfig.PLAY_DISTRIBUTION -> activationCode.value.length == 8
        showReviewAccess.value -> reviewAccessKey.value.isNotBlank()
        else -> playName.value.isNotBlank() && playEmail.value.contains('@') && privacyAccepted.value && trialRulesAccepted.value
    }
    // While a request is in progress, outside taps, the back gesture and "PLUS TARD" do not close
    // the dialog.
    AlertDialog(
        onDismissRequest = { if (!inProgress.value) onDismiss() },
        confirmButton = {
            Button(
                onClick = MainActivityTabletActivationDialogClosure3x1(
                    inProgress, showReviewAccess, status, context, reviewAccessKey, playName, playEmail, hospitalType,
                    selectedHospitalId, selectedHospitalName, privacyAccepted, trialRulesAccepted, activationCode, onActivated,
                ),
                enabled = ready && !inProgress.value,
            ) { MainActivityTabletActivationDialogClosure3x2(inProgress, showReviewAccess)(this) }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !inProgress.value) { Text("PLUS TARD") } },
        title = { Text(if (BuildConfig.PLAY_DISTRIBUTION) "ACCÈS JALDEZA" else "ACTIVATION DE LA TABLETTE") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Exactly one input group is shown: the activation code for non-Play builds,
                // otherwise the review key or the trial signup, depending on the toggle.
                if (!BuildConfig.PLAY_DISTRIBUTION) {
                    Text("Saisissez le code d'activation à 8 chiffres fourni par le responsable JaldeZa.")
                    // Code edits go through a closure that receives both the code and status
                    // holders.
                    OutlinedTextField(
                        value = activationCode.value,
                        onValueChange = MainActivityTabletActivationDialogClosure6x1x11x1(activationCode, status),
                        label = { Text("Code d'activation") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    )
                } else if (showReviewAccess.value) {
                    OutlinedTextField(value = reviewAccessKey.value, onValueChange = { reviewAccessKey.value = it }, label = { Text("Clé de revue") }, singleLine = true)
                } else {
                    OutlinedTextField(value = playName.value, onValueChange = { playName.value = it }, label = { Text("Nom") }, singleLine = true)
                    OutlinedTextField(value = playEmail.value, onValueChange = { playEmail.value = it }, label = { Text("E-mail") }, singleLine = true)
                    PlayConsentRow("J'accepte la politique de confidentialité", privacyAccepted.value) { privacyAccepted.value = it }
                    PlayConsentRow("J'accepte les règles de l'essai de 5 jours", trialRulesAccepted.value) { trialRulesAccepted.value = it }
                }
                if (BuildConfig.PLAY_DISTRIBUTION) {
                    // Switching modes keeps what was typed in the other mode, because each field
                    // has its own state.
                    TextButton(onClick = { showReviewAccess.value = !showReviewAccess.value }) {
                        Text(if (showReviewAccess.value) "S'INSCRIRE À L'ESSAI" else "J'AI UNE CLÉ DE REVUE")
                    }
                }
                // Status starts empty, so the line appears only once something sets a message.
                if (status.value.isNotBlank()) Text(status.value, fontWeight = FontWeight.Bold)
            }
        },
    )
}

@Composable
private fun PlayConsentRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Only the checkbox toggles the value. The label text is not clickable.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(label)
    }
}

@Composable
internal fun TabletActivationBanner(onActivate: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text all the width left over, so the button stays at the end of
            // the row.
            Text(
                "TABLETTE NON ACTIVÉE — les envois au serveur JaldeZa sont indisponibles.",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
            )
            Button(onClick = onActivate) { Text("ACTIVER") }
        }
    }
}
