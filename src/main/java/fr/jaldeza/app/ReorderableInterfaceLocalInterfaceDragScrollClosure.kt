/*
 * Supplies a drag scroll source that always returns no ScrollState.
 */
package fr.jaldeza.app

import androidx.compose.foundation.ScrollState

internal object ReorderableInterfaceLocalInterfaceDragScrollClosure : () -> ScrollState? {
    override fun invoke(): ScrollState? = null
}
