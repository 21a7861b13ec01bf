/*
 * Zero-argument callback that writes safePage + 1 into the shared photoPage state; for example,
 * safePage 2 sets page 3.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableIntState

internal class MainActivityPhotosScreenClosure8x12x2x1(private val safePage: Int, private val photoPage: MutableIntState) : (() -> Unit) {
    override fun invoke() {
        photoPage.intValue = safePage + 1
    }
}
