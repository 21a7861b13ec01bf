/*
 * Places placeables as a grid, with each column a fixed cellWidth plus gap apart and each row
 * starting below the previous row's height plus gap.
 */
package fr.jaldeza.app

import androidx.compose.ui.layout.Placeable

internal class ReorderableInterfaceReorderableInterfaceGridClosure2x2x1x1(
    private val rows: List<List<Placeable>>,
    private val heights: List<Int>,
    private val gap: Int,
    private val cellWidth: Int
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        var y = 0
        rows.forEachIndexed { row, placeables ->
            placeables.forEachIndexed { column, placeable ->
                with(scope) { placeable.placeRelative(column * (cellWidth + gap), y) }
            }
            // heights needs one entry per row. For example, heights 40 and 60 with gap 8 put the
            // rows at y 0 and 48.
            y += heights[row] + gap
        }
    }
}
