/*
 * Function object that exposes an IntArray as a lazily iterated Sequence of its elements.
 */
package fr.jaldeza.app

internal object TraumaHumanModelLoadTraumaObjMeshClosure2 : (IntArray) -> Sequence<Int> {
    override fun invoke(value: IntArray): Sequence<Int> {
        return value.asSequence()
    }
}
