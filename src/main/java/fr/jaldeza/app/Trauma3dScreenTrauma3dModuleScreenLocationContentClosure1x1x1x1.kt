/*
 * Callback that stores each string it receives as the new value of sideState.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x1x1(
    private val sideState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        sideState.value = it
    }
}
