/*
 * Shows the dismiss text button of the service prompt: a click only hides the prompt and leaves
 * the current screen as it is. The handler is remembered with no keys, so it is built once.
 */
package fr.jaldeza.app

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MainActivityJaldeZaAppClosure21x1x3(private val showServicePrompt: MutableState<Boolean>,) {

    @Composable
    operator fun invoke() {
        val onDismiss = remember {
            {
                showServicePrompt.value = false
            }
        }
        TextButton(
            onClick = onDismiss,
            content = `ComposableSingletons$MainActivityKt`.lambda_37.asComposable()
        )
    }
}
