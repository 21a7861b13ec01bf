/*
 * Keeps a retry queue for PDF sends that the server has not confirmed. Each entry holds an
 * encrypted PDF copy under filesDir/pending_pdfs plus metadata, stored as one serialized envelope
 * in secure preferences. Every read-modify-write of that envelope runs under pendingQueueLock.
 * queuePendingPdf adds entries and schedules a unique WorkManager job. sendPendingEntry decrypts,
 * checks the checksum and uploads through a temporary clear file. recordPendingAttempt then
 * removes the entry or sets its next attempt and attention flag. retryPendingQueueSilently retries
 * every due entry; retryEntry retries one entry on a background thread and reports the result on
 * the main thread.
 */
package fr.jaldeza.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The schema number is stored inside each saved envelope alongside the entries.
 */
private const val PENDING_QUEUE_KEY = "pending_sends_v1"
private const val PENDING_QUEUE_SCHEMA = 1
/**
 * This lock serialises queue access only within this process.
 */
private val pendingQueueLock = Any()

/**
 * A missing key gives an empty list, and so does any decode or cast failure.
 */
private fun loadPendingQueue(context: Context): List<PendingSendEntry> = runCatching {
    val raw = securePrefs(context).getString(PENDING_QUEUE_KEY, null) ?: return emptyList()
    (decodeSerializable(raw) as PendingQueueEnvelope).entries
}.getOrDefault(emptyList())

private fun savePendingQueue(context: Context, entries: List<PendingSendEntry>): PendingQueueSaveResult = runCatching {
    // A stored queue that can no longer be read is kept, not replaced.
    securePrefs(context).getString(PENDING_QUEUE_KEY, null)?.let { decodeSerializable(it) as PendingQueueEnvelope }
    val saved = securePrefs(context).edit()
        .putString(PENDING_QUEUE_KEY, encodeSerializable(PendingQueueEnvelope(PENDING_QUEUE_SCHEMA, ArrayList(entries))))
        .commit()
    PendingQueueSaveResult(saved, if (saved) "" else "File d'attente non enregistrée.")
}.getOrElse { PendingQueueSaveResult(false, "File d'attente non enregistrée : ${it.message}") }

/**
 * The checksum is computed from a copy of the bytes, and the payload is closed once the checksum
 * is read.
 */
private fun pdfChecksum(bytes: ByteArray): String = PdfTransferPayload.authenticated(bytes.copyOf()).use { it.checksum }

internal fun pendingEntries(context: Context): List<PendingSendEntry> =
    synchronized(pendingQueueLock) { loadPendingQueue(context) }.sortedBy { it.createdAt }

/** Conserve une copie chiffrée du PDF non confirmé pour un renvoi ultérieur. */
internal fun queuePendingPdf(
    context: Context,
    pdfFile: File,
    destination: String,
    bilan: BilanData,
    metadata: OperationalUploadMetadata?,
): PendingQueueResult {
    val id = UUID.randomUUID().toString()
    val copy = File(File(context.filesDir, "pending_pdfs").apply { mkdirs() }, "$id.pdf.amb")
    val saved = synchronized(pendingQueueLock) {
        runCatching {
            // A failed copy throws here and becomes the "PDF non conservé" message.
            check(copyToEncryptedStorage(context, pdfFile, copy)) { "copie chiffrée impossible" }
            val entry = PendingSendEntry(
                id = id,
                destination = destination,
                pdfPath = copy.absolutePath,
                bilan = bilan,
                createdAt = System.currentTimeMillis(),
                operational = metadata,
                routeSheet = destination == "route_sheet",
                checksum = pdfChecksum(pdfFile.readBytes()),
            )
            // Loading and appending inside the lock keeps concurrent adds from dropping each
            // other's entries.
            savePendingQueue(context, loadPendingQueue(context) + entry)
        }.getOrElse { PendingQueueSaveResult(false, "PDF non conservé : ${it.message}") }
    }
    // On failure the encrypted copy is deleted so no file stays without a queue entry.
    if (!saved.success) {
        copy.delete()
        return PendingQueueResult(false, saved.message)
    }
    schedulePendingRetry(context)
    return PendingQueueResult(true, "PDF conservé dans le Centre des envois.", entryId = id)
}

private fun sendPendingEntry(context: Context, entry: PendingSendEntry): UploadResult {
    val bytes = runCatching { readEncryptedStorage(context, File(entry.pdfPath)) }.getOrNull()
    // Entries without a stored checksum skip verification. A missing or changed PDF is returned as
    // not retryable, so recordPendingAttempt marks it for attention.
    if (bytes == null || (entry.checksum != null && runCatching { pdfChecksum(bytes) }.getOrNull() != entry.checksum)) {
        return UploadResult(false, null, "PDF local manquant ou modifié : régénérez-le depuis le dossier.", false)
    }
    // Clear copy only for the time of the send, in the cache that cleanupStaleCleartextCache watches.
    val file = File(File(context.cacheDir, "exports").apply { mkdirs() }, "envoi-${entry.id}.pdf")
    return try {
        file.writeBytes(bytes)
        // The decrypted bytes are wiped once written to the temporary file.
        bytes.fill(0)
        uploadPdfToServerDetailed(
            context,
            file,
            entry.bilan,
            entry.operational,
            destination = entry.destination,
            hospitalId = entry.hospitalId,
        )
    } catch (error: IOException) {
        // A failure to write the temporary copy is marked retryable.
        UploadResult(false, null, "Copie temporaire du PDF impossible : ${error.message}", true)
    } finally {
        // The clear copy is removed whether the upload succeeded, failed or threw.
        file.delete()
    }
}

/** Retire l'envoi confirmé, ou note l'échec : délai avant le prochain essai, contrôle requis si l'échec n'est pas temporaire. */
private fun recordPendingAttempt(context: Context, entry: PendingSendEntry, result: UploadResult) = synchronized(pendingQueueLock) {
    val entries = loadPendingQueue(context)
    if (result.success) {
        savePendingQueue(context, entries.filterNot { it.id == entry.id })
        File(entry.pdfPath).delete()
    } else {
        val attempts = entry.attempts + 1
        // A numeric retryAfter is taken as seconds. Otherwise the delay is 60 s shifted by
        // attempts − 1, capped at 6: attempt 1 waits 60 s, attempt 3 waits 240 s, and attempt 7
        // onward waits 3,840,000 ms (64 min).
        val delay = result.retryAfter?.toLongOrNull()?.times(1000L) ?: (60_000L shl minOf(attempts - 1, 6))
        savePendingQueue(context, entries.map {
            if (it.id != entry.id) it else it.copy(
                attempts = attempts,
                lastError = result.message,
                nextAttemptAt = System.currentTimeMillis() + delay,
                requiresAttention = !result.retryable,
            )
        })
    }
}

internal fun retryPendingQueueSilently(context: Context) {
    runCatching {
        val now = System.currentTimeMillis()
        // Entries flagged for attention or not yet due are skipped. Entries are sent one after
        // another, and an exception stops the rest of the pass.
        pendingEntries(context).filter { !it.requiresAttention && it.nextAttemptAt <= now }.forEach { entry ->
            recordPendingAttempt(context, entry, sendPendingEntry(context, entry))
        }
    }
}

internal fun schedulePendingRetry(context: Context) {
    val request = OneTimeWorkRequest.Builder(PendingSendWorker::class.java)
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
        .build()
    // KEEP leaves already-scheduled work in place, so repeated queueing does not stack requests.
    WorkManager.getInstance(context).enqueueUniqueWork("jaldeza-pending-sends", ExistingWorkPolicy.KEEP, request)
}

internal fun clearPending(context: Context, id: String): Boolean = synchronized(pendingQueueLock) {
    val entries = loadPendingQueue(context)
    val saved = savePendingQueue(context, entries.filterNot { it.id == id }).success
    // Encrypted files are deleted only after the queue without them has been saved.
    if (saved) entries.filter { it.id == id }.forEach { File(it.pdfPath).delete() }
    saved
}

internal fun refreshPendingEntries(context: Context, entries: MutableState<List<PendingSendEntry>>) {
    entries.value = pendingEntries(context)
}

internal fun retryEntry(
    status: MutableState<String>,
    context: Context,
    entries: MutableState<List<PendingSendEntry>>,
    entry: PendingSendEntry,
) {
    // A manual retry respects nextAttemptAt but not requiresAttention, so flagged entries can
    // still be retried by hand.
    if (entry.nextAttemptAt > System.currentTimeMillis()) {
        status.value = "Réessai autorisé après ${pendingDateTime(entry.nextAttemptAt)}."
        return
    }
    status.value = "Envoi en cours…"
    // The network send runs off the main thread; the status and list are updated back on the main
    // looper.
    thread(name = "jaldeza-pending-retry") {
        val result = sendPendingEntry(context, entry)
        recordPendingAttempt(context, entry, result)
        Handler(Looper.getMainLooper()).post {
            status.value = if (result.success) "PDF reçu par le serveur et retiré de la file d'attente." else "Envoi impossible : ${result.message}"
            refreshPendingEntries(context, entries)
        }
    }
}

/**
 * Formats as day/month/year hours:minutes with the French locale.
 */
internal fun pendingDateTime(millis: Long): String =
    SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(Date(millis))
