/*
 * Only writes "xabcde" into the shared screen state, so moving on saves nothing and leaves the
 * report as it stands.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState

// After the patient comes the primary assessment.
internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x24(private val context: Context, private val bilanState: MutableState<BilanData>, private val currentScreenState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        currentScreenState.value = "xabcde"
    }
}
