/*
 * Declares reading the stored draft state and committing a replacement, with a Boolean result.
 */
package fr.jaldeza.app

internal interface AtomicDraftStore {
    fun commit(next: StoredDraftState): Boolean

    fun read(): StoredDraftState
}
