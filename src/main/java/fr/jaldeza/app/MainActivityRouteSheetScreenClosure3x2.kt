/*
 * Applies a vehicle picked by its display label, copying the matching directory entry's name and
 * registration into the sheet.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.runtime.MutableState

internal class MainActivityRouteSheetScreenClosure3x2(
    private val vehicleDirectory: List<ServiceVehicle>,
    private val sheet: MutableState<RouteSheetData>,
    private val context: Context,
    private val status: MutableState<String>
) : (String) -> Unit {
    override fun invoke(selected: String) {
        val v = vehicleDirectory.firstOrNull { it.displayName() == selected }
        // An unmatched label leaves the sheet untouched; with duplicate labels the first entry
        // wins.
        if (v != null) updateSheet(context, sheet, status, readSheet(sheet).copy(vehicule = v.displayName(), immatriculation = v.immatriculation))
    }
}
