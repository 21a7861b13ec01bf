/*
 * Maps an index to key(items[index]); an out-of-range index throws IndexOutOfBoundsException.
 */
package fr.jaldeza.app

class MainActivityEnvoisEnAttenteScreenInvokeInlinedItemsDefaultClosure1x3x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
