/*
 * Lets the user dictate text with the platform SpeechRecognizer in French, preferring offline
 * recognition, and review it before handing it on. Starting checks the microphone permission and
 * asks for it if needed. It also always destroys any earlier recognizer first, so at most one is
 * alive. The recognizer, listening flag, message and proposal live in Compose state, and
 * stopDictation clears the first two, both from the button and on ON_STOP. The dictated text
 * appears in an editable field, and onText is handed only to the Insert button's closure.
 */
package fr.jaldeza.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

// Arrête l'écoute en cours et libère le service de reconnaissance.
@Suppress("UNCHECKED_CAST")
internal fun stopDictation(recognizer: MutableState<*>, listening: MutableState<*>) {
    (recognizer.value as? SpeechRecognizer)?.destroy()
    (recognizer as MutableState<SpeechRecognizer?>).value = null
    (listening as MutableState<Boolean>).value = false
}

/** Dictée de l'événement par le service de reconnaissance vocale de la tablette, hors ligne de préférence ; le texte est relu avant insertion. */
@Composable
fun LocalEventDictation(onText: (String) -> Unit) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // Keeps the latest onText without restarting anything when the caller passes a new lambda.
    val callback = rememberUpdatedState(onText)
    // Kept so that stopDictation can destroy the running recognizer later.
    val recognizer = remember { mutableStateOf<SpeechRecognizer?>(null) }
    val listening = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // A non-null value shows the review field and its buttons.
    val proposal = remember { mutableStateOf<String?>(null) }
    // Stops and clears the previous session before creating a new recognizer, so a second start
    // never leaves the old one running.
    val start = {
        stopDictation(recognizer, listening)
        proposal.value = null
        recognizer.value = SpeechRecognizer.createSpeechRecognizer(context).apply {
            // The listener object is handed the listening, message and proposal states.
            setRecognitionListener(LocalDictationLocalEventDictationPermissionClosure1x1x1x1(listening, message, proposal))
            startListening(
                Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fr-FR")
                    .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
            )
        }
    }
    // A refusal leaves only a message; a grant starts dictation at once.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) start() else message.value = "Micro refusé : dictée impossible."
    }
    // Keyed on the lifecycle owner, so a new owner disposes this effect and runs it again with a
    // fresh observer.
    DisposableEffect(owner) {
        // Leaving the screen (ON_STOP) ends recognition, so the microphone is not kept.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) stopDictation(recognizer, listening) }
        owner.lifecycle.addObserver(observer)
        // This object is the effect's onDispose result; it receives the owner, the observer and
        // both recognizer states.
        LocalDictationLocalEventDictationInvokeInlinedOnDisposeClosure1x1(owner, observer, recognizer, listening)
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedButton(onClick = {
            when {
                // While listening, the button stops; otherwise it starts if RECORD_AUDIO is
                // granted, or asks for it.
                listening.value -> stopDictation(recognizer, listening)
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> start()
                else -> permission.launch(Manifest.permission.RECORD_AUDIO)
            }
        }) { Text(if (listening.value) "Arrêter la dictée" else "Dicter l'événement") }
        message.value?.let { Text(it, color = uiMuted) }
        proposal.value?.let { text ->
            OutlinedTextField(
                value = text,
                onValueChange = LocalDictationLocalEventDictationClosure5x4x1x1x1(proposal),
                label = { Text("Texte dicté") },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Insert is disabled while the text is blank.
                Button(onClick = LocalDictationLocalEventDictationClosure5x2x1x1(text, callback, proposal), enabled = text.isNotBlank()) { Text("Insérer") }
                OutlinedButton(onClick = LocalDictationLocalEventDictationClosure5x3x1x1(proposal)) { Text("Annuler") }
            }
        }
    }
}
