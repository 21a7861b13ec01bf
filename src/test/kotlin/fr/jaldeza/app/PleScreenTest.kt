/*
 * Drives the PLE screen with a shadow speech recognizer. The microphone permission is granted, a
 * dictation result is injected and inserted, and the bilan held in Compose state is checked. A
 * recognizer error is then injected to show that it is reported on screen and leaves the events
 * field unchanged.
 */
package fr.jaldeza.app

import android.Manifest
import android.app.Application
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class PleScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComposeTestActivity(compose)

    /**
     * Reads the shadow of the most recently created recognizer, so it must be called after the
     * dictation button has been clicked and the screen has made one.
     */
    private fun speechRecognizer(): ShadowSpeechRecognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    @Test
    fun dictatedEventLandsInTheEventsField() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The bilan is kept in Compose state so each update passed to the screen's callback
        // recomposes it and can be read back by the asserts.
        var bilan by mutableStateOf(BilanData(pleEvenement = "Appel du fils"))
        compose.setContent { PLEContent(bilan, { bilan = it }, {}, {}) }

        compose.onNodeWithText("Dicter l'événement").performScrollTo().performClick()
        speechRecognizer().triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("chute dans l'escalier vers 14 h"))
        })
        compose.onNodeWithText("Insérer").performScrollTo().performClick()
        compose.waitForIdle()
        // The dictated text is appended on a new line after the existing event rather than
        // replacing it.
        assertEquals("Appel du fils\nchute dans l'escalier vers 14 h", bilan.pleEvenement)

        // A recognition failure is told and inserts nothing.
        compose.onNodeWithText("Dicter l'événement").performScrollTo().performClick()
        speechRecognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        compose.onNodeWithText("Dictée locale indisponible ou non comprise", substring = true).assertExists()
        assertEquals("Appel du fils\nchute dans l'escalier vers 14 h", bilan.pleEvenement)
    }
}
