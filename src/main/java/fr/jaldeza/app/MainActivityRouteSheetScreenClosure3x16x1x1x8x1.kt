package fr.jaldeza.app

internal class MainActivityRouteSheetScreenClosure3x16x1x1x8x1(private val value: String) : (RouteSheetMission) -> RouteSheetMission {
    override fun invoke(it: RouteSheetMission): RouteSheetMission = routeMissionWithTransportType(it, value)
}
