/*
 * Maps an index to contentType(items[index]); unlike the key adapter, it may return null.
 */
package fr.jaldeza.app

class MainActivityEnvoisEnAttenteScreenInvokeInlinedItemsDefaultClosure1x3x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
