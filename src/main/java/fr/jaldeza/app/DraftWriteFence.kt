/*
 * Runs every draft write under one lock. Writers capture a generation, and replace raises it so
 * that writes from older captures are refused. A failed replace leaves writes blocked until a
 * later replace succeeds.
 */
package fr.jaldeza.app

class DraftWriteFence {
    private var generation = 0L
    private var blocked = false

    @Synchronized fun capture(): Long = generation

    @Synchronized fun isBlocked(): Boolean = blocked

    @Synchronized fun isCurrent(expected: Long): Boolean = !blocked && expected == generation

    @Synchronized fun writeIfCurrent(expected: Long, write: () -> Boolean): Boolean {
        if (!isCurrent(expected)) return false
        return write()
    }

    @Synchronized fun replace(write: () -> Boolean): Boolean {
        generation += 1
        blocked = true
        val ok = write()
        if (ok) blocked = false
        return ok
    }
}

/**
 * Autosave is allowed only when no draft choice is pending and closed is false.
 */
fun mayAutosaveDraft(awaitingDraftChoice: Boolean, closed: Boolean): Boolean =
    !awaitingDraftChoice && !closed
