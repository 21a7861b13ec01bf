/*
 * Returns null for every item; a default per-item selector.
 */
package fr.jaldeza.app

object MainActivityEnvoisEnAttenteScreenInvokeInlinedItemsDefaultClosure1x3x1 : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? =
        null
}
