/*
 * Starts a drag on one item. It records where the touch landed, places the finger in grid
 * coordinates, marks the item as dragged, blocks clicks and plays long-press haptic feedback.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal class ReorderableInterfaceReorderableInterfaceGridClosure2x3x1x3x1(
    private val geometry: SnapshotStateMap<String, Rect>,
    private val id: String,
    private val haptic: HapticFeedback,
    private val savedOrder: MutableState<String>,
    private val originalOrder: MutableState<String>,
    private val touchOffset: MutableState<Offset>,
    private val finger: MutableState<Offset>,
    private val draggedId: MutableState<String?>,
    private val suppressClickUntil: MutableLongState
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Keeps the order from before the drag so that a cancel can restore it.
        originalOrder.value = savedOrder.value
        touchOffset.value = offset
        val rect = geometry[id]
        // The offset is relative to the item. For example, topLeft (100, 200) plus offset (10, 5)
        // puts the finger at (110, 205). An item with no recorded geometry falls back to the
        // origin.
        finger.value = (rect?.topLeft ?: Offset.Zero) + offset
        draggedId.value = id
        // Block clicks for as long as the drag lasts
        suppressClickUntil.longValue = Long.MAX_VALUE
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
