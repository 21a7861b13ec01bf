package fr.jaldeza.app

class MainActivityEnvoisEnAttenteScreenInvokeInlinedItemsDefaultClosure1x3x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? =
        contentType(items[p1])
}
