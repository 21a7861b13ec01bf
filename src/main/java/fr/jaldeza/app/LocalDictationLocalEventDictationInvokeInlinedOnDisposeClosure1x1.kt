/*
 * Cleanup for a Compose disposable effect: on disposal it detaches the lifecycle observer, then
 * hands both held states to stopDictation.
 */
package fr.jaldeza.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LocalDictationLocalEventDictationInvokeInlinedOnDisposeClosure1x1(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val recognizer: MutableState<*>,
    private val listening: MutableState<*>,
) : DisposableEffectResult {
    override fun dispose() {
        // Detached first, so later lifecycle events no longer reach the observer.
        owner.lifecycle.removeObserver(observer)
        stopDictation(recognizer, listening)
    }
}
