/*
 * Immutable value pairing a route sheet with three integer counts produced alongside it.
 */
package fr.jaldeza.app

internal data class RouteRecoveryMergeResult(
    val sheet: RouteSheetData,
    val serverCount: Int,
    val addedCount: Int,
    val completedCount: Int
)
