/*
 * Mirrors a speech recognizer's lifecycle into three Compose states. listening is true from
 * ready-for-speech until end of speech, an error or results; message carries a status text per
 * stage; proposal receives the recognized text. Every other callback does nothing.
 */
package fr.jaldeza.app

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState

internal class LocalDictationLocalEventDictationPermissionClosure1x1x1x1(
    private val listening: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val proposal: MutableState<String?>,
) : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
            listening.value = true
            message.value = "Écoute locale en cours…"
        }

        override fun onBeginningOfSpeech() = Unit
        override fun onRmsChanged(rmsdB: Float) = Unit
        override fun onBufferReceived(buffer: ByteArray?) = Unit
        override fun onEndOfSpeech() {
            listening.value = false
        }

        override fun onError(error: Int) {
            listening.value = false
            // The raw SpeechRecognizer error code is shown inside the message, and proposal is
            // left untouched.
            message.value = "Dictée locale indisponible ou non comprise ($error). Aucun envoi vers Internet."
        }

        override fun onResults(results: Bundle?) {
            listening.value = false
            // Only the first candidate is kept, cut to 12,000 characters. A null bundle or an
            // empty list sets proposal to null.
            proposal.value = results
                ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                ?.firstOrNull()
                ?.take(12_000)
            // Reads proposal back, so a null or blank result picks the no-text message while a
            // blank string still stays in proposal.
            message.value = if (proposal.value.isNullOrBlank()) "Aucun texte reconnu." else "Relire avant insertion."
        }

        override fun onPartialResults(partialResults: Bundle?) = Unit
        override fun onEvent(eventType: Int, params: Bundle?) = Unit
    }
