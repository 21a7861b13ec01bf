/*
 * Checkbox callback that stores a new present value on the list entry whose id matches the
 * captured item, assigning a fresh list.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x3x2x1x1(
    private val items: MutableState<List<OperationalMaterialItem>>,
    private val item: OperationalMaterialItem
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        items.value = items.value.map { candidate -> if (candidate.id == item.id) candidate.copy(present = it) else candidate }
    }
}
