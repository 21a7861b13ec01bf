/*
 * Cancels a drag. It puts back the order captured at drag start, clears the dragged item and opens
 * a 400 ms click block.
 */
package fr.jaldeza.app

import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class ReorderableInterfaceReorderableInterfaceGridClosure2x3x1x3x3(
    private val originalOrder: MutableState<String>,
    private val savedOrder: MutableState<String>,
    private val draggedId: MutableState<String?>,
    private val suppressClickUntil: MutableLongState
) : () -> Unit {
    override fun invoke() {
        // Nothing is persisted here, so storage keeps the last saved order.
        savedOrder.value = originalOrder.value
        draggedId.value = null
        // Ignore clicks shortly after the drag is cancelled
        suppressClickUntil.longValue = SystemClock.uptimeMillis() + 400
    }
}
