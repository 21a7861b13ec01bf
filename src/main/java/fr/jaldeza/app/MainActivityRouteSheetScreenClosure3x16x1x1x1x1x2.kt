package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityRouteSheetScreenClosure3x16x1x1x1x1x2(
    private val mission: RouteSheetMission,
    private val missionPendingDeletion: MutableState<RouteSheetMission>
) : () -> Unit {
    override fun invoke() {
        missionPendingDeletion.value = mission
    }
}
