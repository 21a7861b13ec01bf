/*
 * Suspend callback that runs prepareMedicationLookup on the captured context and text; the
 * CoroutineScope argument is ignored.
 */
package fr.jaldeza.app

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class MedicationIndicationsUiMedicationIndicationsClosure2x1(
    private val context: Context,
    private val text: String,
) : suspend (CoroutineScope) -> MedicationLookupData {
    override suspend fun invoke(scope: CoroutineScope): MedicationLookupData =
        prepareMedicationLookup(context, text)
}
