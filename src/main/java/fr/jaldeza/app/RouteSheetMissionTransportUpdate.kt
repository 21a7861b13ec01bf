/*
 * Fixes a transport type value so missions can be mapped through routeMissionWithTransportType.
 */
package fr.jaldeza.app

internal class RouteSheetMissionTransportUpdate(private val value: String) : (RouteSheetMission) -> RouteSheetMission {
    override fun invoke(it: RouteSheetMission): RouteSheetMission = routeMissionWithTransportType(it, value)
}
