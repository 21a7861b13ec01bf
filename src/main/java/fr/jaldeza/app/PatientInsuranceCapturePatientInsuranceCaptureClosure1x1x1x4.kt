/*
 * Row content that shows "Voir la photo" followed by the slot name; the RowScope argument goes
 * unused.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PatientInsuranceCapturePatientInsuranceCaptureClosure1x1x1x4(val slot: String) :
    @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        Text("Voir la photo — $slot")
    }
}
