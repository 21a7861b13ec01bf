/*
 * Finishes a vehicle-control PDF operation by clearing the in-progress flag, then sets status to
 * say whether the PDF exists and whether sharing it worked.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import java.io.File

internal class MainActivityOperationalVehicleControlScreenClosure1x16x1x1(
    private val pdf: File?,
    private val formScope: ColumnScope,
    private val operationInProgress: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val context: Context,
    private val title: String
) : () -> Unit {
    override fun invoke() {
        // Cleared first, so every path, including the early return for a null file, leaves the
        // operation marked finished.
        operationInProgress.value = false
        val file = pdf
        if (file == null) {
            status.value = "Impossible de créer le PDF véhicule."
            return
        }
        // Any exception thrown while sharing is caught and reported as the failure message instead
        // of escaping invoke.
        runCatching { shareOperationalPdf(context, file, title) }
            .onSuccess {
                status.value = "Contrôle matériel et véhicule prêt à être imprimé ou partagé."
            }
            .onFailure {
                status.value = "PDF créé, mais aucune application n'a pu l'ouvrir."
            }
    }
}
