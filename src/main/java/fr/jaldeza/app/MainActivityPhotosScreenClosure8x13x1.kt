/*
 * Zero-argument callback that stores the captured photo into photoToPreview, replacing any photo
 * already held there.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityPhotosScreenClosure8x13x1(private val photo: PhotoItem, private val photoToPreview: MutableState<PhotoItem?>) : (() -> Unit) {
    override fun invoke() {
        photoToPreview.value = photo
    }
}
