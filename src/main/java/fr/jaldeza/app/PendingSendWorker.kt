package fr.jaldeza.app

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class PendingSendWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {

    override fun doWork(): Result {
        retryPendingQueueSilently(applicationContext)

        val remaining = pendingEntries(applicationContext)
        if (remaining.isEmpty()) return Result.success()

        // Retry only while some entry can still be sent without user action.
        return if (remaining.any { !it.requiresAttention }) {
            Result.retry()
        } else {

            Result.success()
        }
    }
}
