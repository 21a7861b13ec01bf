/*
 * Follows each drag movement by consuming the pointer change, shifting the tracked finger by the
 * delta and passing the shared state to moveToFinger.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputChange

internal class ReorderableInterfaceReorderableInterfaceGridClosure2x3x1x3x4(
    private val finger: MutableState<Offset>,
    private val draggedId: MutableState<String?>,
    private val currentDisplayed: State<List<String>>,
    private val geometry: SnapshotStateMap<String, Rect>,
    private val currentOrder: State<List<String>>,
    private val savedOrder: MutableState<String>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Consuming the change marks the event as handled, so other pointer handlers can skip it.
        change.consume()
        // Deltas build on the start position. For example, (110, 205) plus (3, -2) gives (113,
        // 203).
        finger.value = finger.value + offset
        moveToFinger(draggedId, currentDisplayed, geometry, finger, currentOrder, savedOrder)
    }
}
