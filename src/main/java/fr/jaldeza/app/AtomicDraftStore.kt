package fr.jaldeza.app

interface AtomicDraftStore {
    fun commit(next: StoredDraftState): Boolean

    fun read(): StoredDraftState
}
