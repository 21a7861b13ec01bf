/*
 * Callback that wraps each string it receives in a RouteSheetMissionTransportUpdate and applies it
 * to the captured mission through updateMission.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.runtime.MutableState

internal class MainActivityRouteSheetScreenClosure3x16x1x1x8(
    private val mission: RouteSheetMission,
    private val sheet: MutableState<RouteSheetData>,
    private val context: Context,
    private val status: MutableState<String>
) : (String) -> Unit {
    /**
     * Unit.also runs the update and then returns Unit, which matches the (String) -> Unit type.
     */
    override fun invoke(value: String) = Unit.also { updateMission(sheet, context, status, mission.id, RouteSheetMissionTransportUpdate(value)) }
}
