/*
 * Moves one item up. It reorders using the item displayed just before it, stores the result as a
 * pipe-joined string, persists it and returns true.
 */
package fr.jaldeza.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ReorderableInterfaceReorderableInterfaceGridClosure2x3x1x2x1(
    private val id: String,
    private val currentDisplayed: State<List<String>>,
    private val currentOrder: State<List<String>>,
    private val savedOrder: MutableState<String>,
    private val prefs: SharedPreferences,
    private val storageKey: String
) : () -> Boolean {
    override fun invoke(): Boolean {
        val index = currentDisplayed.value.indexOf(id)
        // An index of -1 (not displayed) or 0 (already first) returns false and changes nothing.
        return if (index > 0) {
            // The neighbour comes from the displayed list, but the move is applied to the full
            // current order.
            savedOrder.value = moveInterfaceItem(currentOrder.value, id, currentDisplayed.value[index - 1]).joinToString("|")
            persistSavedOrder(prefs, storageKey, savedOrder)
            true
        } else {
            false
        }
    }
}
