/*
 * Keeps a saved ordering of ids in step with the known ids, and moves one id into another id's
 * position.
 */
package fr.jaldeza.app

fun normalizedInterfaceOrder(saved: List<String>, knownIds: List<String>): List<String> {
    val known = knownIds.distinct()
    val knownSet = known.toSet()
    val retained = saved.filter { it in knownSet }.distinct()
    // Known ids missing from `saved` are appended in known order; saved `[b, x]` with known `[a,
    // b]` gives `[b, a]`.
    val appended = known.filterNot { it in saved }
    return retained + appended
}

fun moveInterfaceItem(order: List<String>, movingId: String, targetId: String): List<String> {
    val movingIndex = order.indexOf(movingId)
    val targetIndex = order.indexOf(targetId)
    if (movingIndex < 0 || targetIndex < 0 || movingIndex == targetIndex) return order
    val next = order.toMutableList()
    next.removeAt(movingIndex)
    // The index is taken before removal, so moving `a` onto `c` in `[a, b, c]` gives `[b, c, a]`,
    // while moving `c` onto `a` gives `[c, a, b]`.
    next.add(targetIndex.coerceAtMost(next.size), movingId)
    return next
}
