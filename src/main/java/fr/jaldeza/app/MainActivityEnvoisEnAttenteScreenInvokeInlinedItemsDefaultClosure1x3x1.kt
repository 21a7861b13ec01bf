package fr.jaldeza.app

object MainActivityEnvoisEnAttenteScreenInvokeInlinedItemsDefaultClosure1x3x1 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? =
        null
}
