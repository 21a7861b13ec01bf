/*
 * Maps a grid index to the content type of the theme at that index in cards.
 */
package fr.jaldeza.app

internal class ClinicalHubScreenClinicalHubScreenInvokeInlinedItemsDefaultClosure4x1x1x4(
    private val contentType: (ClinicalTheme) -> Any?,
    private val cards: List<ClinicalTheme>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(cards[index])
}
