/*
 * Ends a drag. It persists the current order, clears the dragged item and replaces the unbounded
 * click block with a 400 ms window on the uptime clock.
 */
package fr.jaldeza.app

import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class ReorderableInterfaceReorderableInterfaceGridClosure2x3x1x3x2(
    private val prefs: SharedPreferences,
    private val storageKey: String,
    private val savedOrder: MutableState<String>,
    private val draggedId: MutableState<String?>,
    private val suppressClickUntil: MutableLongState
) : () -> Unit {
    override fun invoke() {
        persistSavedOrder(prefs, storageKey, savedOrder)
        // Clearing draggedId ends the drag state that the start and move handlers share.
        draggedId.value = null
        // Ignore clicks shortly after the drag ends
        suppressClickUntil.longValue = SystemClock.uptimeMillis() + 400
    }
}
