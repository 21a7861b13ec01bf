/*
 * Composable row content that shows the captured medicine's name as text; the RowScope argument is
 * unused.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MedicationIndicationsUiMedicationIndicationsClosure7x4x1x1x2(
    private val medicine: CatalogMedication,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(medicine.name)
    }
}
