/*
 * Routes draft writes to an AtomicDraftStore through a DraftWriteFence, with every public method
 * synchronized on the instance. save and rewriteHistory commit only when fence.writeIfCurrent
 * accepts the caller's expected value. replace writes the whole draft through fence.replace and
 * keeps both the request and the state it built pending after a failure. A retry then commits that
 * same state instead of reading the store again. On success replace clears both and returns
 * fence.capture().
 */
package fr.jaldeza.app

internal class DraftStorageCoordinator(private val fence: DraftWriteFence) {
    /**
     * Holds a replace call's arguments, so a retry commits the original now and preservePrevious
     * rather than fresh ones.
     */
    private data class Request(
        val encoded: String?,
        val now: Long,
        val preservePrevious: Boolean,
        val kind: String,
        val rassurFence: String?,
    )

    private var pendingRequest: Request? = null
    /**
     * Holds the state built for the pending request, so every retry commits exactly that state.
     */
    private var pendingState: StoredDraftState? = null

    @Synchronized fun save(store: AtomicDraftStore, expected: Long, encoded: String, now: Long): Boolean = fence.writeIfCurrent(expected) {
        val state = store.read()
        val revisions = retainedDraftHistory(state.encoded, encoded, state.revisions, now, force = false)
        store.commit(state.copy(encoded = encoded, savedAt = now, revisions = revisions))
    }

    @Synchronized fun replace(
        store: AtomicDraftStore,
        expected: Long?,
        encoded: String?,
        now: Long,
        preservePrevious: Boolean,
        kind: String,
        rassurFence: String? = null,
    ): Long? {
        // A failed replacement stays pending; only the identical request may retry it.
        val request = pendingRequest
        if (request != null) {
            // While a request is pending, expected, now and preservePrevious are ignored, and only
            // encoded, kind and rassurFence must match.
            if (request.encoded != encoded || request.kind != kind || request.rassurFence != rassurFence) return null
        } else {
            // A null expected skips the fence check.
            if (expected != null && !fence.isCurrent(expected)) return null
        }
        val retained = request ?: Request(encoded, now, preservePrevious, kind, rassurFence).also { pendingRequest = it }
        val committed = fence.replace {
            val state = pendingState ?: store.read().let {
                val revisions = if (retained.preservePrevious) {
                    retainedDraftHistory(it.encoded, retained.encoded, it.revisions, retained.now, force = true)
                } else {
                    it.revisions
                }
                it.copy(
                    encoded = retained.encoded,
                    savedAt = if (retained.encoded == null) 0L else retained.now,
                    revisions = revisions,
                    rassurFence = retained.rassurFence ?: it.rassurFence,
                )
            }.also { pendingState = it }
            store.commit(state)
        }
        if (!committed) return null
        pendingState = null
        pendingRequest = null
        return fence.capture()
    }

    @Synchronized fun retry(store: AtomicDraftStore): Long? {
        // With nothing pending this returns null. Otherwise it passes a null expected, because the
        // pending-request match is checked instead of the fence.
        val request = pendingRequest ?: return null
        return replace(store, null, request.encoded, request.now, request.preservePrevious, request.kind, request.rassurFence)
    }

    /**
     * Replaces only the revisions field and keeps encoded and savedAt as stored.
     */
    @Synchronized fun rewriteHistory(store: AtomicDraftStore, expected: Long, revisions: String): Boolean = fence.writeIfCurrent(expected) {
        val state = store.read()
        store.commit(state.copy(revisions = revisions))
    }
}
