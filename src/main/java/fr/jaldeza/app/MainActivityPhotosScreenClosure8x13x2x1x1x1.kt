/*
 * Callback taking the new text, which hands onChange the result of replacePhotoDateTime on the
 * captured bilan and index.
 */
package fr.jaldeza.app

internal class MainActivityPhotosScreenClosure8x13x2x1x1x1(private val onChange: (BilanData) -> Unit, private val bilan: BilanData, private val index: Int) : ((String) -> Unit) {
    override fun invoke(newValue: String) {
        onChange(replacePhotoDateTime(bilan, index, newValue))
    }
}
