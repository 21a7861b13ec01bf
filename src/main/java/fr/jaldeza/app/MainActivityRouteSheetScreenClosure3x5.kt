/*
 * Adds one picked name to the " / "-joined equipage text through updateRouteSheet, leaving the
 * sheet untouched when that name is already present.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class MainActivityRouteSheetScreenClosure3x5(
    private val sheet: MutableState<RouteSheetData>,
    private val context: Context,
    private val status: MutableState<String>
) : (String) -> Unit {
    override fun invoke(selected: String) {
        // Appends the selected crew member unless it is already listed
        if (sheet.value.equipage.split(" / ").none { it.trim().equals(selected.trim(), ignoreCase = true) }) {
            updateRouteSheet(
                context,
                sheet,
                status,
                sheet.value.copy(
                    equipage = listOf(sheet.value.equipage, selected)
                        .filter { it.isNotBlank() }
                        .joinToString(" / ")
                )
            )
        }
    }
}
