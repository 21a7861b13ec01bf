/*
 * Handles a new vehicule value by copying the current sheet with that value and passing the copy
 * to updateRouteSheet with the context and status.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class MainActivityRouteSheetScreenClosure3x3x1(
    private val sheet: MutableState<RouteSheetData>,
    private val context: Context,
    private val status: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        updateRouteSheet(context, sheet, status, sheet.value.copy(vehicule = value))
    }
}
