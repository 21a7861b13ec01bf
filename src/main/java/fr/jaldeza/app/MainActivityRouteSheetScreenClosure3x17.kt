/*
 * Adds a new mission to the route sheet, built from the current sheet and the service loaded from
 * context, and stores the extended sheet through updateSheet.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class MainActivityRouteSheetScreenClosure3x17(
    private val context: Context,
    private val sheet: MutableState<RouteSheetData>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() = Unit.also {
        val activeService = loadActiveAmbuService(context)
        val mission = newRouteSheetMission(readSheet(sheet), activeService)
        updateSheet(context, sheet, status, readSheet(sheet).copy(missions = readSheet(sheet).missions + mission))
    }
}
