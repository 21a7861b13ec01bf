/*
 * Maps a grid index to the key of the theme at that index in cards.
 */
package fr.jaldeza.app

internal class ClinicalHubScreenClinicalHubScreenInvokeInlinedItemsDefaultClosure4x1x1x2(
    private val key: (ClinicalTheme) -> Any,
    private val cards: List<ClinicalTheme>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(cards[index])
}
