/*
 * Shows the confirm button of the service prompt: a click hides the prompt and switches the shared
 * current screen to "service". The click handler is remembered with currentScreen as its key, so
 * it is reused across recompositions.
 */
package fr.jaldeza.app

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MainActivityJaldeZaAppClosure21x1x2(private val currentScreen: MutableState<String>, private val showServicePrompt: MutableState<Boolean>,) {

    @Composable
    operator fun invoke() {
        val onConfirm = remember(currentScreen) {
            {
                showServicePrompt.value = false
                currentScreen.value = "service"
            }
        }
        Button(
            onClick = onConfirm,
            content = `ComposableSingletons$MainActivityKt`.lambda_36.asComposable()
        )
    }
}
