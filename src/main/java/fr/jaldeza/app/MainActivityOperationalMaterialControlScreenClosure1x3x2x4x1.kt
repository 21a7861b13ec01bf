/*
 * Text-field callback that stores the typed expiration string on the entry whose id matches the
 * captured item, assigning a fresh list.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x3x2x4x1(
    private val items: MutableState<List<OperationalMaterialItem>>,
    private val item: OperationalMaterialItem
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        items.value = items.value.map { candidate -> if (candidate.id == item.id) candidate.copy(expiration = it) else candidate }
    }
}
