package fr.jaldeza.app

import androidx.compose.runtime.MutableState

/**
 * Header action that sets the shared showGuidance state to true, so readers recompose.
 */
internal class ClinicalHubScreenClinicalHubScreenPageHeaderClosure1x3x1(private val showGuidance: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showGuidance.value = true
    }
}
